// Stand-in for Cobblemon's BattlePokemon, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;

/** A Pokemon in a battle: the original and the one the battle changes (the same, or a copy). */
public class BattlePokemon {
    private final Pokemon originalPokemon;
    private final Pokemon effectedPokemon;

    /** Host */
    public BattlePokemon(Pokemon originalPokemon, Pokemon effectedPokemon) {
        this.originalPokemon = originalPokemon;
        this.effectedPokemon = effectedPokemon;
    }

    public Pokemon getEffectedPokemon() {
        return this.effectedPokemon;
    }

    public Pokemon getOriginalPokemon() {
        return this.originalPokemon;
    }

    /** The effected Pokemon's UUID. */
    public UUID getUuid() {
        return this.effectedPokemon.getUuid();
    }
}
