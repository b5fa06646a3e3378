// Stand-in for Cobblemon's PokemonBattle, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A battle between two sides of actors, kept by the host until the console ends it. */
public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final List<BattleActor> side1;
    private final List<BattleActor> side2;

    /** Host: side 1 is the starting player's side. */
    public PokemonBattle(List<BattleActor> side1, List<BattleActor> side2) {
        this.side1 = List.copyOf(side1);
        this.side2 = List.copyOf(side2);
    }

    /** Side 1's actors, then side 2's. */
    public Iterable<BattleActor> getActors() {
        List<BattleActor> actors = new ArrayList<>(this.side1);
        actors.addAll(this.side2);
        return actors;
    }

    public UUID getBattleId() {
        return this.battleId;
    }

    /** Host: the actors of side 1 or 2. */
    public List<BattleActor> standin$side(int side) {
        return side == 1 ? this.side1 : this.side2;
    }
}
