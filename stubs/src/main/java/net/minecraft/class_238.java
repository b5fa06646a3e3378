// Stand-in for Minecraft 1.21.1's Box (intermediary class_238), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_238 {
    public class_238(double a0, double a1, double a2, double a3, double a4, double a5) {}
    public double field_1320;
    public double field_1321;
    public double field_1322;
    public double field_1323;
    public double field_1324;
    public double field_1325;
    public boolean method_1006(class_243 a0) { return false; }
    public class_238 method_1014(double a0) { return null; }
    public class_238 method_991(class_238 a0) { return null; }
    public boolean method_994(class_238 a0) { return false; }
}
