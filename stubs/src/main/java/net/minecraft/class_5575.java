// Stand-in for Minecraft 1.21.1's TypeFilter (intermediary class_5575), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_5575<B, T extends B> {
    /** instanceOf */
    static <B, T extends B> class_5575<B, T> method_31795(Class<T> type) {
        return value -> type.isInstance(value) ? type.cast(value) : null;
    }

    /** Host: the value as T, or null when it is not one. */
    T standin$cast(B value);
}
