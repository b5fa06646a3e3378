// Stand-in for Minecraft 1.21.1's NbtComponent (intermediary class_9279), not served here: only the members the mod and the host console use.
package net.minecraft;

public final class class_9279 {
    public static class_9279 method_57456(class_2487 a0) { return null; }
    public boolean method_57458() { return false; }
    public class_2487 method_57461() { return null; }
}
