// Stand-in for Cobblemon's BattleOverlay, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.gui.battle;

public final class BattleOverlay {
    public void drawTile(net.minecraft.class_332 context, float tickDelta, com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon activeBattlePokemon, boolean player, int offset, com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress pokedexBannerState, boolean newPokemonBanner, boolean superTall, boolean compactText) {}
}
