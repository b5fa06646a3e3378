// Stand-in for Minecraft 1.21.1's ServerPlayerEntity (intermediary class_3222), not served here: only the members the mod and the host console use.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public MinecraftServer field_13995;
    public void method_14251(class_3218 a0, double a1, double a2, double a3, float a4, float a5) {}
    public class_3218 method_51469() { return null; }
}
