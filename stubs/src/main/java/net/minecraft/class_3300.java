// Stand-in for Minecraft 1.21.1's ResourceManager (intermediary class_3300), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.Map;
import java.util.function.Predicate;

public interface class_3300 extends class_5912 {
    default Map<class_2960, class_3298> method_14488(String a0, Predicate<class_2960> a1) { return null; }
}
