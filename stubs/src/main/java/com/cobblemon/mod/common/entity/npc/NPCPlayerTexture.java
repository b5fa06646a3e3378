// Stand-in for Cobblemon's NPCPlayerTexture, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.entity.npc;

public final class NPCPlayerTexture {
    public NPCPlayerTexture(byte[] a0, NPCPlayerModelType a1) {}
}
