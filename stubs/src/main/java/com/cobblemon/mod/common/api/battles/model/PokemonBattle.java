// Stand-in for Cobblemon's PokemonBattle, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import java.util.UUID;

public class PokemonBattle {
    public Iterable<BattleActor> getActors() { return null; }
    public UUID getBattleId() { return null; }
}
