// Stand-in for Minecraft 1.21.1's ScreenHandler (intermediary class_1703), not served here: only the members the mod and the host console use.
package net.minecraft;

public abstract class class_1703 {
    public class_1703(class_3917<?> a0, int a1) {}
    public void method_7593(int a0, int a1, class_1713 a2, class_1657 a3) {}
    public void method_7595(class_1657 a0) {}
    public boolean method_7597(class_1657 a0) { return false; }
    public class_1799 method_7601(class_1657 a0, int a1) { return null; }
    public class_1735 method_7621(class_1735 a0) { return null; }
}
