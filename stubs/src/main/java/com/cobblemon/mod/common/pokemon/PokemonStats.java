// Stand-in for Cobblemon's PokemonStats, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

public abstract class PokemonStats {
    public int getOrDefault(Stat a0) { return 0; }
}
