// Stand-in for Cobblemon's Cobblemon, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;

public final class Cobblemon {
    public static Cobblemon INSTANCE;
    public PokemonStoreManager getStorage() { return null; }
}
