// Stand-in for Minecraft 1.21.1's DataTracker (intermediary class_2945), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2945 {
    public static <T> class_2940<T> method_12791(Class<? extends class_9221> a0, class_2941<T> a1) { return null; }
    public <T> void method_12778(class_2940<T> a0, T a1) {}
    public <T> T method_12789(class_2940<T> a0) { return null; }
    public <T> void method_49743(class_2940<T> a0, T a1, boolean a2) {}

    public static class class_9222 {
        public <T> class_2945.class_9222 method_56912(class_2940<T> a0, T a1) { return null; }
    }
}
