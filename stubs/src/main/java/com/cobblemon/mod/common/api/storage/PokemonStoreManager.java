// Stand-in for Cobblemon's PokemonStoreManager, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import net.minecraft.class_3222;

public class PokemonStoreManager {
    public PlayerPartyStore getParty(class_3222 a0) { return null; }
}
