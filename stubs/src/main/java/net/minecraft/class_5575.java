// Stand-in for Minecraft 1.21.1's TypeFilter (intermediary class_5575), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_5575<B, T extends B> {
    static <B, T extends B> class_5575<B, T> method_31795(Class<T> a0) { return null; }
}
