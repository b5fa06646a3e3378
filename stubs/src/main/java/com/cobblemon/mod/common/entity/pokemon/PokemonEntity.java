// Stand-in for Cobblemon's PokemonEntity, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1308;
import net.minecraft.class_1937;

/** A Pokemon out in the world (see Pokemon.sendOut). */
public class PokemonEntity extends class_1308 {
    private final Pokemon pokemon;
    private boolean countsTowardsSpawnCap = true;

    /** Host: made by Pokemon.sendOut. */
    public PokemonEntity(class_1937 world, Pokemon pokemon) {
        super(world);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return this.pokemon;
    }

    public void setCountsTowardsSpawnCap(boolean countsTowardsSpawnCap) {
        this.countsTowardsSpawnCap = countsTowardsSpawnCap;
    }

    /** Host: shown as its species, e.g. "Pikachu lv10". */
    @Override
    public String standin$name() {
        return this.pokemon == null ? super.standin$name() : this.pokemon.getSpecies().getName() + " lv" + this.pokemon.getLevel();
    }
}
