// Stand-in for Minecraft 1.21.1's BlockHitResult (intermediary class_3965), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_3965 extends class_239 {
    public class_2338 method_17777() { return null; }
}
