// Stand-in for Cobblemon's BattleFledEvent, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.PlayerBattleActor;

public class BattleFledEvent {
    private final PokemonBattle battle;
    private final PlayerBattleActor player;

    /** Host: the player's actor fled the battle. */
    public BattleFledEvent(PokemonBattle battle, PlayerBattleActor player) {
        this.battle = battle;
        this.player = player;
    }

    public PokemonBattle getBattle() {
        return this.battle;
    }

    public PlayerBattleActor getPlayer() {
        return this.player;
    }
}
