// Stand-in for Cobblemon's BattlePokemon, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;

public class BattlePokemon {
    public Pokemon getEffectedPokemon() { return null; }
    public Pokemon getOriginalPokemon() { return null; }
    public UUID getUuid() { return null; }
}
