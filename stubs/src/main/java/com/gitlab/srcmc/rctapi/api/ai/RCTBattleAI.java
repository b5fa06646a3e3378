// Stand-in for the RCT trainer API's RCTBattleAI, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.ai;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;

public class RCTBattleAI implements BattleAI {
    public RCTBattleAI() {}
    public ShowdownActionResponse choose(ActiveBattlePokemon a0, PokemonBattle a1, BattleSide a2, ShowdownMoveset a3, boolean a4) { return null; }
}
