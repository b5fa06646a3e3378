// Stand-in for Cobblemon's NPCClasses, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.npc;

import net.minecraft.class_2960;

public final class NPCClasses {
    public static NPCClasses INSTANCE;
    public static NPCClass getByIdentifier(class_2960 a0) { return null; }
    public NPCClass dummy() { return null; }
    public NPCClass getByName(String a0) { return null; }
}
