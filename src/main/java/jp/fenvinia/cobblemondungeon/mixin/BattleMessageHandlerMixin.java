/*
 * Screens each battle message packet on the client before Cobblemon handles it. Every message
 * whose text DungeonBossPhaseClientState recognises as a phase message updates that client state.
 * A packet made only of such messages is cancelled, so Cobblemon's handler never processes it.
 */
package jp.fenvinia.cobblemondungeon.mixin;

import com.cobblemon.mod.common.client.net.battle.BattleMessageHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;

import jp.fenvinia.cobblemondungeon.client.DungeonBossPhaseClientState;

import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BattleMessageHandler.class)
public abstract class BattleMessageHandlerMixin {
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void cobblemondungeon$trackDungeonBossPhaseMessages(
        BattleMessagePacket packet,
        class_310 client,
        CallbackInfo ci
    ) {
        boolean anyPhaseMessage = false;
        // Starts true only for a non-empty packet, so an empty packet is never cancelled. For
        // messages [phase, other], anyPhase ends true and allPhase false, so the phase state is
        // updated but the packet goes through.
        boolean allPhaseMessages = !packet.getMessages().isEmpty();

        for (class_2561 message : packet.getMessages()) {
            String text = message.getString();
            boolean phaseMessage = DungeonBossPhaseClientState.isPhaseBattleMessage(text);

            anyPhaseMessage |= phaseMessage;
            allPhaseMessages &= phaseMessage;

            if (phaseMessage) {
                DungeonBossPhaseClientState.updateFromBattleMessage(text);
            }
        }

        // Hide the packet only when it carries nothing but phase messages
        if (anyPhaseMessage && allPhaseMessages) {
            ci.cancel();
        }
    }
}
