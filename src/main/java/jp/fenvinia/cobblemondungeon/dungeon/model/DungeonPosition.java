/*
 * Stores a point (x, y, z) with a yaw and pitch. The fields are only assigned in of(...), since
 * there are no setters. blockPos() turns the double coordinates into a net.minecraft.class_2338.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

public class DungeonPosition {
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public double x() {
        return this.x;
    }

    public double y() {
        return this.y;
    }

    public double z() {
        return this.z;
    }

    public float yaw() {
        return this.yaw;
    }

    public float pitch() {
        return this.pitch;
    }

    public net.minecraft.class_2338 blockPos() {
        // Passes the raw doubles to method_49637; yaw and pitch play no part in the result.
        return net.minecraft.class_2338.method_49637(this.x, this.y, this.z);
    }

    public static DungeonPosition of(double x, double y, double z, float yaw, float pitch) {
        DungeonPosition position = new DungeonPosition();
        position.x = x;
        position.y = y;
        position.z = z;
        position.yaw = yaw;
        position.pitch = pitch;
        return position;
    }
}
