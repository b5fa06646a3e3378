// Stand-in for Minecraft 1.21.1's PlayerScreenHandler (intermediary class_1723), not served here: only the members the mod and the host console use.
package net.minecraft;

/** The player's own inventory menu: what field_7512 points at when no other menu is open. */
public class class_1723 extends class_1703 {
    /** Host: created by the player. */
    public class_1723() {
        super(null, 0);
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037;
    }
}
