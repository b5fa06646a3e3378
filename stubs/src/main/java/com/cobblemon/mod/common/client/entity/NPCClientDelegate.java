// Stand-in for Cobblemon's NPCClientDelegate, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.entity;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

public class NPCClientDelegate extends PosableState {
    public com.cobblemon.mod.common.entity.npc.NPCEntity npcEntity;

    public void initialize(com.cobblemon.mod.common.entity.npc.NPCEntity entity) {}
    public void tick(com.cobblemon.mod.common.entity.npc.NPCEntity entity) {}
    public void onSyncedDataUpdated(net.minecraft.class_2940<?> data) {}
}
