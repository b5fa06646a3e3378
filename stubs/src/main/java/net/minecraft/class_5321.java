// Stand-in for Minecraft 1.21.1's RegistryKey (intermediary class_5321), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_5321<T> {
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> a0, class_2960 a1) { return null; }
    public class_2960 method_29177() { return null; }
}
