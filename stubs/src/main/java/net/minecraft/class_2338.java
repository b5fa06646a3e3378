// Stand-in for Minecraft 1.21.1's BlockPos (intermediary class_2338), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2338 extends class_2382 {
    public static class_2338 method_49637(double a0, double a1, double a2) { return null; }
    public class_2338 method_10069(int a0, int a1, int a2) { return null; }
    public class_2338 method_10074() { return null; }
    public class_2338.class_2339 method_25503() { return null; }

    public static class class_2339 extends class_2338 {
        public class_2338.class_2339 method_10103(int a0, int a1, int a2) { return null; }
    }
}
