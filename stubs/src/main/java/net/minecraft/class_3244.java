// Stand-in for Minecraft 1.21.1's ServerPlayNetworkHandler (intermediary class_3244), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_3244 implements class_5629 {
    public class_3222 method_32311() { return null; }
}
