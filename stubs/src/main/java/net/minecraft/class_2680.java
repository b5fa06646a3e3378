// Stand-in for Minecraft 1.21.1's BlockState (intermediary class_2680), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2680 extends class_4970.class_4971 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    /** Host */
    public boolean standin$isAir() {
        return this.block == class_2246.field_10124;
    }
}
