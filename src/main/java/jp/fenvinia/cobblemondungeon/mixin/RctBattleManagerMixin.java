/*
 * Post-processes the list built by RCT's static BattleManager.toBattlePokemons. Once that method
 * returns, each BattlePokemon in the returned list is passed to
 * DungeonTrainerBossPokemonRegistry.applyToBattlePokemon before the caller receives the list.
 */
package jp.fenvinia.cobblemondungeon.mixin;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.gitlab.srcmc.rctapi.api.battle.BattleManager;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;

import java.util.List;

import jp.fenvinia.cobblemondungeon.dungeon.runtime.DungeonTrainerBossPokemonRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BattleManager.class)
public abstract class RctBattleManagerMixin {
    @Inject(
        method = "toBattlePokemons",
        at = @At("RETURN"),
        remap = false
    )
    private static void cobblemondungeon$applyDungeonBossPokemonSettings(Trainer trainer, boolean clone,
                                                                          CallbackInfoReturnable<List<BattlePokemon>> cir) {
        // The returned list is never replaced, so any adjustment has to happen on the
        // BattlePokemon objects themselves; the trainer and clone arguments are not consulted.
        for (BattlePokemon battlePokemon : cir.getReturnValue()) {
            DungeonTrainerBossPokemonRegistry.applyToBattlePokemon(battlePokemon);
        }
    }
}
