// Stand-in for Minecraft 1.21.1's BlockPos (intermediary class_2338), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    /** ofFloored */
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** add */
    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(this.x + dx, this.y + dy, this.z + dz);
    }

    /** down */
    public class_2338 method_10074() {
        return method_10069(0, -1, 0);
    }

    /** mutableCopy */
    public class_2338.class_2339 method_25503() {
        return new class_2339(this.x, this.y, this.z);
    }

    /** Immutable copy used as a map key by the host world. */
    public class_2338 standin$immutable() {
        return new class_2338(this.x, this.y, this.z);
    }

    public static class class_2339 extends class_2338 {
        public class_2339(int x, int y, int z) {
            super(x, y, z);
        }

        /** set */
        public class_2338.class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
    }
}
