// Stand-in for Cobblemon's NPCPlayerModelType, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.entity.npc;

public enum NPCPlayerModelType {
    DEFAULT, NONE;
}
