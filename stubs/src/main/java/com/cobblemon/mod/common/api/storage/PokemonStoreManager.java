// Stand-in for Cobblemon's PokemonStoreManager, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_3222;

/** One party store per player UUID, made on first use and kept for the host's lifetime. */
public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new ConcurrentHashMap<>();

    public PlayerPartyStore getParty(class_3222 player) {
        return this.parties.computeIfAbsent(player.method_5667(), uuid -> new PlayerPartyStore());
    }
}
