// Stand-in for Cobblemon's PokemonStats, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import java.util.HashMap;
import java.util.Map;

/** A value per stat; a stat never set reads as 0. */
public abstract class PokemonStats {
    private final Map<Stat, Integer> values = new HashMap<>();

    public int getOrDefault(Stat stat) {
        return this.values.getOrDefault(stat, 0);
    }

    void set(Stat stat, int value) {
        this.values.put(stat, value);
    }

    void copyFrom(PokemonStats other) {
        this.values.putAll(other.values);
    }
}
