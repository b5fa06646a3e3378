// Stand-in for Minecraft 1.21.1's ResourceManager (intermediary class_3300), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.Map;
import java.util.function.Predicate;

public interface class_3300 extends class_5912 {
    /** findResources: every resource under the folder whose id passes the filter, by id. */
    Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate);
}
