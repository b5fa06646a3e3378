/*
 * One-shot battle tile animation that marks a multi-phase boss as fully defeated in the client
 * phase state and plays the final-defeat sounds.
 */
package jp.fenvinia.cobblemondungeon.client;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.animations.TileAnimation;

import java.util.UUID;

public final class DungeonBossFinalDefeatAnimation implements TileAnimation {
    private final java.util.UUID pokemonUuid;
    private final int totalPhases;

    DungeonBossFinalDefeatAnimation(java.util.UUID pokemonUuid, int totalPhases) {
        this.pokemonUuid = pokemonUuid;
        this.totalPhases = totalPhases;
    }

    @Override
    public boolean shouldHoldUntilNextAnimation() {
        return false;
    }

    @Override
    public boolean invoke(ActiveClientBattlePokemon activeBattlePokemon, float deltaTicks) {
        // applyFinalDefeat sets the current phase to 0 only if the Pokémon has an entry from the
        // active battle. invoke finishes on its first call by returning true.
        DungeonBossPhaseClientState.applyFinalDefeat(pokemonUuid, totalPhases);
        DungeonBossPhaseClientState.playFinalDefeatSound();
        return true;
    }
}
