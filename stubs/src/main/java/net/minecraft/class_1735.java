// Stand-in for Minecraft 1.21.1's Slot (intermediary class_1735), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_1735 {
    public class_1735(class_1263 a0, int a1, int a2, int a3) {}
    public boolean method_7674(class_1657 a0) { return false; }
}
