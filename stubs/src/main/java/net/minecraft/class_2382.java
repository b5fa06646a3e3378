// Stand-in for Minecraft 1.21.1's Vec3i (intermediary class_2382), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2382 {
    public int method_10260() { return 0; }
    public int method_10263() { return 0; }
    public int method_10264() { return 0; }
}
