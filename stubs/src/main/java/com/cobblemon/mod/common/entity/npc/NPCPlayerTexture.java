// Stand-in for Cobblemon's NPCPlayerTexture, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.entity.npc;

/** A player-style skin for an NPC: the image bytes and the model type. */
public final class NPCPlayerTexture {
    private final byte[] texture;
    private final NPCPlayerModelType model;

    public NPCPlayerTexture(byte[] texture, NPCPlayerModelType model) {
        this.texture = texture;
        this.model = model;
    }

    @Override
    public String toString() {
        return this.model + " (" + this.texture.length + " bytes)";
    }
}
