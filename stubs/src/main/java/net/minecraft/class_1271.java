// Stand-in for Minecraft 1.21.1's TypedActionResult (intermediary class_1271), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_1271<T> {
    public static <T> class_1271<T> method_22427(T a0) { return null; }
    public static <T> class_1271<T> method_22430(T a0) { return null; }
    public static <T> class_1271<T> method_22431(T a0) { return null; }
}
