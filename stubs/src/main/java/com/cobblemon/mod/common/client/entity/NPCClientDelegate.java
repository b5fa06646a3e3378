// Stand-in for Cobblemon's NPCClientDelegate, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.entity;

import com.bedrockk.molang.runtime.MoLangRuntime;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import net.minecraft.class_2940;

/** The client side of an NPC: made when the client starts tracking it, ticked each client tick. */
public class NPCClientDelegate extends PosableState {
    public NPCEntity npcEntity;

    /** Binds the delegate to the NPC and makes its render variables. */
    public void initialize(NPCEntity entity) {
        this.npcEntity = entity;
        this.runtime = new MoLangRuntime("npc " + entity.method_5667());
    }

    public void tick(NPCEntity entity) {
    }

    /** Called when a tracked value of the NPC changes. */
    public void onSyncedDataUpdated(class_2940<?> data) {
    }
}
