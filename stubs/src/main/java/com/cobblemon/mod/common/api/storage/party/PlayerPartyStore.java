// Stand-in for Cobblemon's PlayerPartyStore, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.storage.party;

/** A player's party; see Cobblemon.INSTANCE.getStorage().getParty(player). */
public class PlayerPartyStore extends PartyStore {
    /** Host: made by PokemonStoreManager. */
    public PlayerPartyStore() {
    }
}
