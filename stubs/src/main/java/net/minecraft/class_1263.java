// Stand-in for Minecraft 1.21.1's Inventory (intermediary class_1263), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_1263 extends class_3829 {
    default void method_5432(class_1657 a0) {}
    default void method_5447(int a0, class_1799 a1) {}
}
