// Stand-in for Cobblemon's ThrownPokeballHitEvent, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.events.pokeball;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

/** A thrown Poke Ball hit a Pokemon; cancelling it makes the ball bounce off. */
public class ThrownPokeballHitEvent extends Cancelable {
    private final PokemonEntity pokemon;

    /** Host */
    public ThrownPokeballHitEvent(PokemonEntity pokemon) {
        this.pokemon = pokemon;
    }

    public PokemonEntity getPokemon() {
        return this.pokemon;
    }
}
