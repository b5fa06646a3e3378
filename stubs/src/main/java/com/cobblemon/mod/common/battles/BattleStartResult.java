// Stand-in for Cobblemon's BattleStartResult, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

public abstract class BattleStartResult {
    public BattleStartResult ifErrored(kotlin.jvm.functions.Function1<? super ErroredBattleStart, kotlin.Unit> a0) { return null; }
    public BattleStartResult ifSuccessful(kotlin.jvm.functions.Function1<? super PokemonBattle, kotlin.Unit> a0) { return null; }
}
