// Stand-in for Minecraft 1.21.1's Vec3i (intermediary class_2382), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2382 {
    protected int x;
    protected int y;
    protected int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() { return this.x; }

    public int method_10264() { return this.y; }

    public int method_10260() { return this.z; }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2382 vec && vec.x == this.x && vec.y == this.y && vec.z == this.z;
    }

    @Override
    public int hashCode() {
        return (this.y + this.z * 31) * 31 + this.x;
    }

    @Override
    public String toString() {
        return this.x + " " + this.y + " " + this.z;
    }
}
