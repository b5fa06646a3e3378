// Stand-in for Cobblemon's Cobblemon, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    private final PokemonStoreManager storage = new PokemonStoreManager();

    private Cobblemon() {}

    public PokemonStoreManager getStorage() {
        return this.storage;
    }
}
