// Stand-in for Minecraft 1.21.1's SimpleInventory (intermediary class_1277), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_1277 implements class_1263 {
    public class_1277(int a0) {}
    public int method_5439() { return 0; }
    public class_1799 method_5441(int a0) { return null; }
    public void method_5447(int a0, class_1799 a1) {}
}
