// Stand-in for Minecraft 1.21.1's Identifier (intermediary class_2960), not served here: only the members the mod and the host console use.
package net.minecraft;

public final class class_2960 {
    public static class_2960 method_60654(String a0) { return null; }
    public static class_2960 method_60655(String a0, String a1) { return null; }
    public String method_12832() { return null; }
    public String method_12836() { return null; }
}
