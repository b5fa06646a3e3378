// Stand-in for Minecraft 1.21.1's BlockHitResult (intermediary class_3965), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 pos;

    /** Host: a hit on the block at pos, or a miss when pos is null. */
    public class_3965(class_2338 pos) {
        super(pos == null ? class_240.field_1333 : class_240.standin$BLOCK);
        this.pos = pos;
    }

    /** getBlockPos */
    public class_2338 method_17777() {
        return this.pos;
    }
}
