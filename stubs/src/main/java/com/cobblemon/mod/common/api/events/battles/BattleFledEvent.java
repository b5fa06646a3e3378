// Stand-in for Cobblemon's BattleFledEvent, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.PlayerBattleActor;

public class BattleFledEvent {
    public PokemonBattle getBattle() { return null; }
    public PlayerBattleActor getPlayer() { return null; }
}
