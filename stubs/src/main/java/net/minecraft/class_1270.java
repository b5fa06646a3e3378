// Stand-in for Minecraft 1.21.1's ScreenHandlerFactory (intermediary class_1270), not served here: only the members the mod and the host console use.
package net.minecraft;

/** Creates a menu for a player. */
public interface class_1270 {
    class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player);
}
