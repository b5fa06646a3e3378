// Stand-in for Cobblemon's NPCClass, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.npc;

public class NPCClass {
}
