// Stand-in for Minecraft 1.21.1's RegistryKey (intermediary class_5321), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_5321<T> {
    private final class_2960 value;

    private class_5321(class_2960 value) {
        this.value = value;
    }

    /** of: the key of the value named id in the given registry. */
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_5321<>(id);
    }

    /** Host: the key of a registry itself. */
    static <T> class_5321<class_2378<T>> standin$ofRegistry(class_2960 id) {
        return new class_5321<>(id);
    }

    /** getValue */
    public class_2960 method_29177() {
        return this.value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_5321<?> key && key.value.equals(this.value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }
}
