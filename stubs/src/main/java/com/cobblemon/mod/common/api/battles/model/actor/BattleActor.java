// Stand-in for Cobblemon's BattleActor, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.List;
import java.util.UUID;

/** One participant of a battle: a player, a wild Pokemon or an NPC, with its battle Pokemon. */
public abstract class BattleActor {
    private final UUID uuid;
    private final String name;
    private final ActorType type;
    private final List<BattlePokemon> pokemonList;

    protected BattleActor(UUID uuid, String name, ActorType type, List<BattlePokemon> pokemonList) {
        this.uuid = uuid;
        this.name = name;
        this.type = type;
        this.pokemonList = pokemonList;
    }

    /** The players behind this actor (none for wild Pokemon and NPCs). */
    public Iterable<UUID> getPlayerUUIDs() {
        return List.of();
    }

    public List<BattlePokemon> getPokemonList() {
        return this.pokemonList;
    }

    public ActorType getType() {
        return this.type;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    /** True when the entity's Pokemon is one of this actor's battle Pokemon. */
    public boolean isForPokemon(PokemonEntity entity) {
        for (BattlePokemon battlePokemon : this.pokemonList) {
            if (battlePokemon.getOriginalPokemon() == entity.getPokemon() || battlePokemon.getEffectedPokemon() == entity.getPokemon()) {
                return true;
            }
        }
        return false;
    }

    /** Host: the name the console shows. */
    public String standin$name() {
        return this.name;
    }
}
