// Stand-in for Minecraft 1.21.1's MinecraftClient (intermediary class_310), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_310 {
    public static class_310 method_1551() { return null; }
    public class_638 field_1687;
    public class_746 field_1724;
    public void execute(Runnable a0) {}
    public class_3300 method_1478() { return null; }
    public void method_1507(class_437 a0) {}
}
