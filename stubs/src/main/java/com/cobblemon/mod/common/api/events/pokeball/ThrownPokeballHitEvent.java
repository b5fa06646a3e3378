// Stand-in for Cobblemon's ThrownPokeballHitEvent, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.events.pokeball;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

public class ThrownPokeballHitEvent extends Cancelable {
    public PokemonEntity getPokemon() { return null; }
}
