// Stand-in for the RCT trainer API's BattleState, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.gitlab.srcmc.rctapi.api.events.EventContext;
import com.gitlab.srcmc.rctapi.api.events.Events;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** An RCT battle: the Cobblemon battle, the trainers of both sides and, once known, the winners. */
public class BattleState {
    private static final Map<UUID, BattleState> STATES = new ConcurrentHashMap<>();

    private final PokemonBattle battle;
    private final EventContext events;
    private final List<List<? extends Trainer>> sides;
    private List<Trainer> winners = List.of();
    private boolean ended;

    BattleState(PokemonBattle battle, EventContext events, List<? extends Trainer> side1, List<? extends Trainer> side2) {
        this.battle = battle;
        this.events = events;
        this.sides = List.of(side1, side2);
        STATES.put(battle.getBattleId(), this);
    }

    /** The state of an RCT battle that has not ended, or null. */
    public static BattleState findFirst(PokemonBattle battle) {
        return STATES.get(battle.getBattleId());
    }

    public PokemonBattle getBattle() {
        return this.battle;
    }

    /** The winning side's trainers; empty until known, and for a battle ended without winner. */
    public List<Trainer> getWinners() {
        return this.winners;
    }

    /** Host: side 1 or 2 won. */
    public void standin$setWinningSide(int side) {
        this.winners = List.copyOf(this.sides.get(side - 1));
    }

    /** Host: ends the state once, firing BATTLE_ENDED with it. */
    public void standin$end() {
        if (this.ended) {
            return;
        }
        this.ended = true;
        STATES.remove(this.battle.getBattleId());
        this.events.standin$fire(Events.BATTLE_ENDED, this);
    }
}
