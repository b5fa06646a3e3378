// Stand-in for Cobblemon's BattleStartedEvent, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

public interface BattleStartedEvent {

    public static class Post implements BattleStartedEvent {
        public PokemonBattle getBattle() { return null; }
    }
}
