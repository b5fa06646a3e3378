// Stand-in for Cobblemon's BattleVictoryEvent, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import java.util.List;

public class BattleVictoryEvent {
    private final PokemonBattle battle;
    private final List<BattleActor> winners;

    /** Host */
    public BattleVictoryEvent(PokemonBattle battle, List<BattleActor> winners) {
        this.battle = battle;
        this.winners = winners;
    }

    public PokemonBattle getBattle() {
        return this.battle;
    }

    public List<BattleActor> getWinners() {
        return this.winners;
    }
}
