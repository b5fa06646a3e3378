// Stand-in for Minecraft 1.21.1's MobEntity (intermediary class_1308), not served here: only the members the mod and the host console use.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    public void method_5971() {}
    public void method_5977(boolean a0) {}
}
