// Stand-in for Cobblemon's BattleActor, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.List;
import java.util.UUID;

public abstract class BattleActor {
    public Iterable<UUID> getPlayerUUIDs() { return null; }
    public List<BattlePokemon> getPokemonList() { return null; }
    public ActorType getType() { return null; }
    public UUID getUuid() { return null; }
    public boolean isForPokemon(PokemonEntity a0) { return false; }
}
