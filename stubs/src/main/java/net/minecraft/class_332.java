// Stand-in for Minecraft 1.21.1's DrawContext (intermediary class_332), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_332 {
    public void method_25294(int a0, int a1, int a2, int a3, int a4) {}
    public void method_27534(class_327 a0, class_2561 a1, int a2, int a3, int a4) {}
    public int method_27535(class_327 a0, class_2561 a1, int a2, int a3, int a4) { return 0; }
    public int method_35720(class_327 a0, class_5481 a1, int a2, int a3, int a4) { return 0; }
}
