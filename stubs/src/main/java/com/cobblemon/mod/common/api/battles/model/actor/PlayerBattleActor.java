// Stand-in for Cobblemon's PlayerBattleActor, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.List;
import java.util.UUID;

/** A player's actor; its UUID is the player's. */
public class PlayerBattleActor extends BattleActor {
    /** Host */
    public PlayerBattleActor(UUID playerUuid, String name, List<BattlePokemon> pokemonList) {
        super(playerUuid, name, ActorType.PLAYER, pokemonList);
    }

    @Override
    public Iterable<UUID> getPlayerUUIDs() {
        return List.of(getUuid());
    }
}
