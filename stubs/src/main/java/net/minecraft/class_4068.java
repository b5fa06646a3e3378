// Stand-in for Minecraft 1.21.1's Drawable (intermediary class_4068), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_4068 {
    /** render(context, mouseX, mouseY, delta) */
    void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
