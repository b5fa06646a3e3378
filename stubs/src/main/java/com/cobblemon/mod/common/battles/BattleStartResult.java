// Stand-in for Cobblemon's BattleStartResult, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The outcome of starting a battle: a started battle, or an {@link ErroredBattleStart}. */
public abstract class BattleStartResult {
    /** Runs the action with the errors when the start failed; returns this result. */
    public BattleStartResult ifErrored(Function1<? super ErroredBattleStart, Unit> action) {
        return this;
    }

    /** Runs the action with the battle when one started; returns this result. */
    public BattleStartResult ifSuccessful(Function1<? super PokemonBattle, Unit> action) {
        return this;
    }
}
