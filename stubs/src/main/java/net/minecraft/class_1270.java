// Stand-in for Minecraft 1.21.1's ScreenHandlerFactory (intermediary class_1270), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_1270 {
    class_1703 createMenu(int a0, class_1661 a1, class_1657 a2);
}
