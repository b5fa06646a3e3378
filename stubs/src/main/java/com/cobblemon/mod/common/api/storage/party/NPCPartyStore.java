// Stand-in for Cobblemon's NPCPartyStore, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

/** An NPC's party. */
public class NPCPartyStore extends PartyStore {
    /** The store of the NPC (which nothing here needs to keep). */
    public NPCPartyStore(NPCEntity npc) {
    }

    /** Puts the Pokemon in the slot (0..5), replacing what was there. */
    @Override
    public void set(int slot, Pokemon pokemon) {
        super.set(slot, pokemon);
    }
}
