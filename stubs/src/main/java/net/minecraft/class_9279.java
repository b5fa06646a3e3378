// Stand-in for Minecraft 1.21.1's NbtComponent (intermediary class_9279), not served here: only the members the mod and the host console use.
package net.minecraft;

/** Custom data on a stack: a compound kept as its own copy. */
public final class class_9279 {
    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    /** of(nbt): keeps a copy, so later changes to the given compound do not show. */
    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.copy());
    }

    /** isEmpty() */
    public boolean method_57458() {
        return this.nbt.method_10541().isEmpty();
    }

    /** copyNbt() */
    public class_2487 method_57461() {
        return this.nbt.copy();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_9279 data && data.nbt.equals(this.nbt);
    }

    @Override
    public int hashCode() {
        return this.nbt.hashCode();
    }
}
