// Stand-in for Minecraft 1.21.1's Item (intermediary class_1792), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_1792 implements class_1935 {
    public class_1792(class_1792.class_1793 a0) {}
    public int method_7882() { return 0; }

    public static class class_1793 {
        public class_1793() {}
    }
}
