// Stand-in for Minecraft 1.21.1's ResourceFactory (intermediary class_5912), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.Optional;

public interface class_5912 {
    /** getResource */
    Optional<class_3298> method_14486(class_2960 id);
}
