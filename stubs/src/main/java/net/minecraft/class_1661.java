// Stand-in for Minecraft 1.21.1's PlayerInventory (intermediary class_1661), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_1661 implements class_1263 {
    public class_1657 field_7546;
    public void method_5431() {}
    public class_1799 method_5438(int a0) { return null; }
    public int method_5439() { return 0; }
    public void method_5447(int a0, class_1799 a1) {}
    public void method_5448() {}
    public boolean method_7394(class_1799 a0) { return false; }
}
