/*
 * Adds a segmented phase bar to battle tiles on the client. After Cobblemon draws a tile, the
 * injection looks up the tile's Pokémon UUID in DungeonBossPhaseClientState. When phase info
 * exists, it draws one segment per phase, placed from the tile measurements chosen by compactText
 * and by the player or opponent side.
 */
package jp.fenvinia.cobblemondungeon.mixin;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay;

import jp.fenvinia.cobblemondungeon.client.DungeonBossPhaseClientState;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BattleOverlay.class)
public abstract class BattleOverlayMixin {
    @Inject(method = "drawTile", at = @At("TAIL"))
    private void cobblemondungeon$drawDungeonBossPhaseSegments(class_332 context, float tickDelta, ActiveClientBattlePokemon activeBattlePokemon, boolean player, int offset, PokedexEntryProgress pokedexBannerState, boolean newPokemonBanner, boolean superTall, boolean compactText, CallbackInfo ci) {
        ClientBattlePokemon battlePokemon = activeBattlePokemon.getBattlePokemon();

        if (battlePokemon == null) {
            return;
        }

        DungeonBossPhaseClientState.get(battlePokemon.getUuid()).ifPresent(info ->
            drawPhaseSegments(context, activeBattlePokemon.getXDisplacement(), offset, player, compactText, info.currentPhases(), info.totalPhases())
        );
    }

    private void drawPhaseSegments(class_332 context, float xDisplacement, int offset, boolean player, boolean compactText, int current, int total) {
        int tileWidth = compactText ? 128 : 140;
        int portraitDiameter = compactText ? 19 : 28;
        int portraitOffsetX = compactText ? 4 : 5;
        int infoOffsetX = compactText ? 6 : 7;
        int verticalSpacing = compactText ? 30 : 40;
        // Example, non-compact player tile: offset 1 gives tileY 50 and barY 78. infoBoxX is
        // xDisplacement plus 40, so barX is xDisplacement plus 42.
        int tileY = 10 + offset * verticalSpacing;
        boolean reversed = !player;
        float infoBoxX = xDisplacement + (reversed
            ? infoOffsetX
            : portraitDiameter + portraitOffsetX + infoOffsetX);
        int fullWidth = 97;
        int barX = Math.round(infoBoxX + (compactText ? 3 : 2));
        int barY = Math.round(tileY + (compactText ? 22 : 28));

        if (reversed) {
            // On the opponent side this reduces to infoBoxX minus the inset, so the bar starts
            // just left of the info box edge instead of just right of it.
            barX = Math.round(infoBoxX + fullWidth - (compactText ? 3 : 2) - fullWidth);
        }

        int gap = 1;
        // Example with total 5: each segment is (97 - 4) / 5 = 18 wide, using 94 pixels, so startX
        // sits (97 - 94) / 2 = 1 right of barX. With many phases the width floors at 2 and startX
        // is never moved left of barX.
        int segmentWidth = Math.max(2, (fullWidth - gap * (total - 1)) / total);
        int usedWidth = segmentWidth * total + gap * (total - 1);
        int startX = barX + Math.max(0, (fullWidth - usedWidth) / 2);
        int filledColor = 0xFFE6B94A;
        int currentColor = 0xFFFFE27A;
        int emptyColor = 0xFF2B2B2B;
        int outlineColor = 0xAA000000;

        for (int index = 0; index < total; index++) {
            int x1 = startX + index * (segmentWidth + gap);
            int x2 = x1 + segmentWidth;
            context.method_25294(x1 - 1, barY - 1, x2 + 1, barY + 3, outlineColor);
            // Segments before current get the filled color and the rest the empty one; index
            // current - 1 is then overridden. With current 2, segment 0 is filled, segment 1 uses
            // currentColor and the rest stay empty.
            int color = index < current ? filledColor : emptyColor;

            if (index == current - 1) {
                color = currentColor;
            }

            context.method_25294(x1, barY, x2, barY + 2, color);
        }
    }
}
