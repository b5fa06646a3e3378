// Stand-in for Minecraft 1.21.1's Screen (intermediary class_437), not served here: only the members the mod and the host console use.
package net.minecraft;

public abstract class class_437 implements class_4068 {
    public class_437(class_2561 a0) {}
    public class_2561 field_22785;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    public void method_25394(class_332 a0, int a1, int a2, float a3) {}
    public void method_25420(class_332 a0, int a1, int a2, float a3) {}
    public boolean method_25421() { return false; }
    protected void method_25426() {}
    public <T extends class_364 & class_4068 & class_6379> T method_37063(T a0) { return null; }
}
