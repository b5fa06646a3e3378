// Stand-in for Minecraft 1.21.1's Vec3d (intermediary class_243), not served here: only the members the mod and the host console use.
package net.minecraft;

/**
 * A three-part double vector whose operations each return a new instance; toString prints each
 * part to one decimal, separated by spaces, unlike Minecraft's Vec3d, which prints "(x, y, z)" at
 * full precision.
 */
public class class_243 {
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    /** add */
    public class_243 method_1019(class_243 other) {
        return method_1031(other.field_1352, other.field_1351, other.field_1350);
    }

    /** subtract */
    public class_243 method_1020(class_243 other) {
        return method_1031(-other.field_1352, -other.field_1351, -other.field_1350);
    }

    /** multiply */
    public class_243 method_1021(double factor) {
        return new class_243(this.field_1352 * factor, this.field_1351 * factor, this.field_1350 * factor);
    }

    /** dotProduct */
    public double method_1026(class_243 other) {
        return this.field_1352 * other.field_1352 + this.field_1351 * other.field_1351 + this.field_1350 * other.field_1350;
    }

    /** normalize; the zero vector stays zero */
    public class_243 method_1029() {
        double length = Math.sqrt(method_1026(this));
        return length < 1.0E-4 ? new class_243(0, 0, 0) : method_1021(1.0 / length);
    }

    /** add */
    public class_243 method_1031(double x, double y, double z) {
        return new class_243(this.field_1352 + x, this.field_1351 + y, this.field_1350 + z);
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f", this.field_1352, this.field_1351, this.field_1350);
    }
}
