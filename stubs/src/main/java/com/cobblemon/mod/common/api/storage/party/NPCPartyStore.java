// Stand-in for Cobblemon's NPCPartyStore, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

public class NPCPartyStore extends PartyStore {
    public NPCPartyStore(NPCEntity a0) {}
    public void set(int a0, Pokemon a1) {}
}
