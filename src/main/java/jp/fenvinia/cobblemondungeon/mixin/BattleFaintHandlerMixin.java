/*
 * Every faint packet that reaches Cobblemon's client faint handler is first passed to
 * DungeonBossPhaseClientState.handleFaint. The callback is never cancelled, so Cobblemon's own
 * faint handling always runs afterwards with the same packet.
 */
package jp.fenvinia.cobblemondungeon.mixin;

import com.cobblemon.mod.common.client.net.battle.BattleFaintHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleFaintPacket;

import jp.fenvinia.cobblemondungeon.client.DungeonBossPhaseClientState;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BattleFaintHandler.class)
public abstract class BattleFaintHandlerMixin {
    @Inject(method = "handle", at = @At("HEAD"))
    private void cobblemondungeon$playFinalDungeonBossGaugeBreakSound(
        BattleFaintPacket packet,
        class_310 client,
        CallbackInfo ci
    ) {
        DungeonBossPhaseClientState.handleFaint(packet);
    }
}
