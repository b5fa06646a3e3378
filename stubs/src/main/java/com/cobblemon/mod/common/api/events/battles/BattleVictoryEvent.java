// Stand-in for Cobblemon's BattleVictoryEvent, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import java.util.List;

public class BattleVictoryEvent {
    public PokemonBattle getBattle() { return null; }
    public List<BattleActor> getWinners() { return null; }
}
