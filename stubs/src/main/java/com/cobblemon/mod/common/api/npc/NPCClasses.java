// Stand-in for Cobblemon's NPCClasses, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.npc;

import net.minecraft.class_2960;

/** The NPC classes: only cobblemon:standard exists, plus the dummy. */
public final class NPCClasses {
    public static final NPCClasses INSTANCE = new NPCClasses();

    private static final NPCClass STANDARD = new NPCClass(class_2960.method_60655("cobblemon", "standard"));
    private static final NPCClass DUMMY = new NPCClass(class_2960.method_60655("cobblemon", "dummy"));

    private NPCClasses() {}

    /** The class with this id, or null. */
    public static NPCClass getByIdentifier(class_2960 id) {
        return id != null && id.toString().equals(STANDARD.toString()) ? STANDARD : null;
    }

    public NPCClass dummy() {
        return DUMMY;
    }

    /** The class with this path name (e.g. "standard"), or null. */
    public NPCClass getByName(String name) {
        return "standard".equals(name) ? STANDARD : null;
    }
}
