// Stand-in for Cobblemon's BattleOverlay, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.gui.battle;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import net.minecraft.class_332;

/** The battle HUD. */
public final class BattleOverlay {
    /** Draws one Pokemon's tile (portrait, name, health bar); the stand-in's tile itself draws nothing. */
    public void drawTile(class_332 context, float tickDelta, ActiveClientBattlePokemon activeBattlePokemon, boolean player, int offset, PokedexEntryProgress pokedexBannerState, boolean newPokemonBanner, boolean superTall, boolean compactText) {
    }
}
