// Stand-in for the RCT trainer API's BattleState, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import java.util.List;

public class BattleState {
    public static BattleState findFirst(PokemonBattle a0) { return null; }
    public PokemonBattle getBattle() { return null; }
    public List<Trainer> getWinners() { return null; }
}
