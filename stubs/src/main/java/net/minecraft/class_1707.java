// Stand-in for Minecraft 1.21.1's GenericContainerScreenHandler (intermediary class_1707), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_1707 extends class_1703 {
    public class_1707(class_3917<?> a0, int a1, class_1661 a2, class_1263 a3, int a4) { super(a0, a1); }
    public static class_1707 method_19245(int a0, class_1661 a1, class_1263 a2) { return null; }
    public static class_1707 method_19247(int a0, class_1661 a1, class_1263 a2) { return null; }
}
