// Stand-in for Minecraft 1.21.1's Drawable (intermediary class_4068), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_4068 {
    void method_25394(class_332 a0, int a1, int a2, float a3);
}
