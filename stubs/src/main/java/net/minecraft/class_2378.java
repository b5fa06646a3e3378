// Stand-in for Minecraft 1.21.1's Registry (intermediary class_2378), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.Optional;

public interface class_2378<T> {
    static <V, T extends V> T method_10230(class_2378<V> a0, class_2960 a1, T a2) { return null; }
    default class_2960 method_10221(T a0) { return null; }
    default Optional<T> method_17966(class_2960 a0) { return null; }
}
