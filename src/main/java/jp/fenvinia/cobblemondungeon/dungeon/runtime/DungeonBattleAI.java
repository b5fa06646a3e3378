/*
 * Battle AI that strips Dynamax and Terastallization from each moveset before handing the choice
 * to an RCTBattleAI instance, which makes the actual decision.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;

final class DungeonBattleAI implements BattleAI {
    private final RCTBattleAI delegate = new RCTBattleAI();

    @Override
    public ShowdownActionResponse choose(
        ActiveBattlePokemon activePokemon,
        PokemonBattle battle,
        BattleSide side,
        ShowdownMoveset moveset,
        boolean forceSwitch
    ) {
        blockDungeonGimmicks(moveset);
        return delegate.choose(activePokemon, battle, side, moveset, forceSwitch);
    }

    /**
     * Mutates the moveset in place before the delegate reads it; a null moveset is skipped and
     * passed on unchanged.
     */
    private static void blockDungeonGimmicks(ShowdownMoveset moveset) {
        if (moveset == null) {
            return;
        }

        moveset.blockGimmick(ShowdownMoveset.Gimmick.DYNAMAX);
        moveset.blockGimmick(ShowdownMoveset.Gimmick.TERASTALLIZATION);
    }
}
