// Stand-in for the RCT trainer API's RCTBattleAI, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.ai;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;

/** RCT's trainer AI. No combat is simulated, so it is never asked and has no choice to give. */
public class RCTBattleAI implements BattleAI {
    public RCTBattleAI() {}

    /** Always null: no choice (no combat runs here). */
    @Override
    public ShowdownActionResponse choose(ActiveBattlePokemon activeBattlePokemon, PokemonBattle battle, BattleSide aiSide, ShowdownMoveset moveset, boolean forceSwitch) {
        return null;
    }
}
