// Stand-in for Minecraft 1.21.1's Vec3d (intermediary class_243), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_243 {
    public class_243(double a0, double a1, double a2) {}
    public double field_1350;
    public double field_1351;
    public double field_1352;
    public class_243 method_1019(class_243 a0) { return null; }
    public class_243 method_1020(class_243 a0) { return null; }
    public class_243 method_1021(double a0) { return null; }
    public double method_1026(class_243 a0) { return 0; }
    public class_243 method_1029() { return null; }
    public class_243 method_1031(double a0, double a1, double a2) { return null; }
}
