// Stand-in for Minecraft 1.21.1's ItemStack (intermediary class_1799), not served here: only the members the mod and the host console use.
package net.minecraft;

public final class class_1799 implements class_9322 {
    public class_1799(class_1935 a0) {}
    public class_1799(class_1935 a0, int a1) {}
    public static class_1799 field_8037;
    public boolean method_31574(class_1792 a0) { return false; }
    public <T> T method_57379(class_9331<? super T> a0, T a1) { return null; }
    public <T> T method_57824(class_9331<? extends T> a0) { return null; }
    public class_1792 method_7909() { return null; }
    public int method_7947() { return 0; }
    public boolean method_7960() { return false; }
    public class_1799 method_7972() { return null; }
}
