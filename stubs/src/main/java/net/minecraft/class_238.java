// Stand-in for Minecraft 1.21.1's Box (intermediary class_238), not served here: only the members the mod and the host console use.
package net.minecraft;

/**
 * An axis-aligned box whose constructor sorts each coordinate pair so the min fields never exceed
 * the max ones; contains counts min faces as inside and max faces as outside.
 */
public class class_238 {
    public final double field_1323;
    public final double field_1322;
    public final double field_1321;
    public final double field_1320;
    public final double field_1325;
    public final double field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    /** contains: min inclusive, max exclusive */
    public boolean method_1006(class_243 pos) {
        return pos.field_1352 >= this.field_1323 && pos.field_1352 < this.field_1320
                && pos.field_1351 >= this.field_1322 && pos.field_1351 < this.field_1325
                && pos.field_1350 >= this.field_1321 && pos.field_1350 < this.field_1324;
    }

    /** expand */
    public class_238 method_1014(double value) {
        return new class_238(this.field_1323 - value, this.field_1322 - value, this.field_1321 - value,
                this.field_1320 + value, this.field_1325 + value, this.field_1324 + value);
    }

    /** union */
    public class_238 method_991(class_238 other) {
        return new class_238(Math.min(this.field_1323, other.field_1323), Math.min(this.field_1322, other.field_1322),
                Math.min(this.field_1321, other.field_1321), Math.max(this.field_1320, other.field_1320),
                Math.max(this.field_1325, other.field_1325), Math.max(this.field_1324, other.field_1324));
    }

    /** intersects */
    public boolean method_994(class_238 other) {
        return this.field_1323 < other.field_1320 && this.field_1320 > other.field_1323
                && this.field_1322 < other.field_1325 && this.field_1325 > other.field_1322
                && this.field_1321 < other.field_1324 && this.field_1324 > other.field_1321;
    }
}
