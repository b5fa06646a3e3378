// Stand-in for Cobblemon's CobblemonEvents, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedPreEvent;
import com.cobblemon.mod.common.api.reactive.EventObservable;

public final class CobblemonEvents {
    public static EventObservable<BattleFledEvent> BATTLE_FLED;
    public static EventObservable<BattleStartedEvent.Post> BATTLE_STARTED_POST;
    public static EventObservable<BattleVictoryEvent> BATTLE_VICTORY;
    public static EventObservable<ExperienceGainedPreEvent> EXPERIENCE_GAINED_EVENT_PRE;
    public static EventObservable<ThrownPokeballHitEvent> THROWN_POKEBALL_HIT;
}
