// Stand-in for Cobblemon's BattleStartedEvent, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

public interface BattleStartedEvent {

    /** Fired once the battle is registered. */
    public static class Post implements BattleStartedEvent {
        private final PokemonBattle battle;

        /** Host */
        public Post(PokemonBattle battle) {
            this.battle = battle;
        }

        public PokemonBattle getBattle() {
            return this.battle;
        }
    }
}
