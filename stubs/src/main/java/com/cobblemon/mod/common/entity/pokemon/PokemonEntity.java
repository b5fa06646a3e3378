// Stand-in for Cobblemon's PokemonEntity, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1308;

public class PokemonEntity extends class_1308 {
    public Pokemon getPokemon() { return null; }
    public void setCountsTowardsSpawnCap(boolean a0) {}
}
