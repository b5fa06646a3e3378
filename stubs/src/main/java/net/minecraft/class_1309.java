// Stand-in for Minecraft 1.21.1's LivingEntity (intermediary class_1309), not served here: only the members the mod and the host console use.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    public class_1799 method_5998(class_1268 a0) { return null; }
    /** Mojang's hurt: applies damage; false when the hit is not applied. */
    public boolean method_5643(class_1282 source, float amount) { return false; }
    /** Mojang's die. */
    public void method_6078(class_1282 source) {}
    public void method_6033(float a0) {}
    public class_1799 method_6047() { return null; }
    public float method_6063() { return 0; }
}
