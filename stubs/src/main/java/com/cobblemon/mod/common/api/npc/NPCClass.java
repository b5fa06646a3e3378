// Stand-in for Cobblemon's NPCClass, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.npc;

import net.minecraft.class_2960;

/** A kind of NPC, known by its id. */
public class NPCClass {
    private final class_2960 id;

    NPCClass(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return String.valueOf(this.id);
    }
}
