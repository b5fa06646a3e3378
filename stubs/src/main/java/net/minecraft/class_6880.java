// Stand-in for Minecraft 1.21.1's RegistryEntry (intermediary class_6880), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_6880<T> {

    public static class class_6883<T> implements class_6880<T> {
        public T comp_349() { return null; }
    }
}
