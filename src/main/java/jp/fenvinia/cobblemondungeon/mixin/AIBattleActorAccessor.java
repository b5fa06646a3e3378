package jp.fenvinia.cobblemondungeon.mixin;

import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Lets a started battle swap the AI of a Cobblemon AI actor, whose battleAI field is final.
 */
@Mixin(value = AIBattleActor.class, remap = false)
public interface AIBattleActorAccessor {
    @Mutable
    @Accessor(value = "battleAI", remap = false)
    void cobblemondungeon$setBattleAI(BattleAI battleAI);
}
