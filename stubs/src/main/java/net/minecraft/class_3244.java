// Stand-in for Minecraft 1.21.1's ServerPlayNetworkHandler (intermediary class_3244), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_3244 implements class_5629 {
    private final class_3222 player;

    /** Host: the connection of this player. */
    public class_3244(class_3222 player) {
        this.player = player;
    }

    /** getPlayer */
    public class_3222 method_32311() {
        return this.player;
    }
}
