// Stand-in for Minecraft 1.21.1's RegistryWrapper (intermediary class_7225), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_7225<T> {
    interface class_7874 {
    }
}
