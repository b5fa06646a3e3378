// Stand-in for Minecraft 1.21.1's PersistentStateManager (intermediary class_26), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * The saved data of one world, kept for the life of the host (a world's data is not written to
 * disk here).
 */
public class class_26 {
    private final Map<String, class_18> states = new HashMap<>();

    /** getOrCreate */
    public class_18 method_17924(class_18.class_8645 type, String id) {
        return this.states.computeIfAbsent(id, key -> type.constructor.get());
    }
}
