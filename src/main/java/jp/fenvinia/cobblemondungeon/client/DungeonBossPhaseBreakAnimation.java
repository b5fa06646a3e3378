/*
 * Timed battle tile animation that runs when a boss loses a phase. It plays one sound on its first
 * call and lowers the displayed phase count partway through. After the delay it plays two more
 * sounds and queues a health animation that refills the bar. Elapsed time is built up from the
 * deltaTicks passed to each invoke, and returning false means the animation is not finished yet.
 */
package jp.fenvinia.cobblemondungeon.client;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.animations.HealthChangeAnimation;
import com.cobblemon.mod.common.client.battle.animations.TileAnimation;

import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class DungeonBossPhaseBreakAnimation implements TileAnimation {
    /**
     * Total seconds before the refill; at 20 ticks per second this is 13 ticks.
     */
    private static final float DELAY_SECONDS = 0.65F;

    private final java.util.UUID pokemonUuid;
    private final int currentPhases;
    private final int totalPhases;
    /**
     * Health the bar animates back to. The caller in DungeonBossPhaseClientState passes the max HP
     * when HP is flat and 1.0 otherwise.
     */
    private final float restoredHealth;
    private float passedSeconds;
    private boolean playedSound;
    private boolean appliedPhase;

    DungeonBossPhaseBreakAnimation(
            java.util.UUID pokemonUuid,
            int currentPhases,
            int totalPhases,
            float restoredHealth
    ) {
        this.pokemonUuid = pokemonUuid;
        this.currentPhases = currentPhases;
        this.totalPhases = totalPhases;
        this.restoredHealth = restoredHealth;
    }

    @Override
    public boolean shouldHoldUntilNextAnimation() {
        return false;
    }

    @Override
    public boolean invoke(ActiveClientBattlePokemon activeBattlePokemon, float deltaTicks) {
        // The flag makes the opening sound play once, even though invoke is called repeatedly
        // until the animation ends.
        if (!playedSound) {
            playedSound = true;
            class_310 client = class_310.method_1551();
            if (client.field_1724 != null && client.field_1687 != null) {
                client.field_1687.method_8486(
                        client.field_1724.method_23317(),
                        client.field_1724.method_23318(),
                        client.field_1724.method_23321(),
                        class_3417.field_14931,
                        class_3419.field_15248,
                        0.65F,
                        0.85F,
                        false
                );
            }
        }

        // Ticks are converted to seconds at 20 per second. For example, with a deltaTicks of 1 per
        // call, the sum is 0.35 after seven calls and 0.40 after eight, so the phase drops on the
        // eighth call.
        passedSeconds += deltaTicks / 20.0F;
        // The phase counter drops partway through the break, before the delay ends
        if (!appliedPhase && passedSeconds >= 0.3575F) {
            appliedPhase = true;
            DungeonBossPhaseClientState.applyPhase(pokemonUuid, currentPhases, totalPhases);
        }
        // Returning false here keeps the animation running until the full delay has passed.
        if (passedSeconds < DELAY_SECONDS) {
            return false;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.field_1687 != null) {
            client.field_1687.method_8486(
                    client.field_1724.method_23317(),
                    client.field_1724.method_23318(),
                    client.field_1724.method_23321(),
                    class_3417.field_26980,
                    class_3419.field_15248,
                    0.85F,
                    0.8F,
                    false
            );
            client.field_1687.method_8486(
                    client.field_1724.method_23317(),
                    client.field_1724.method_23318(),
                    client.field_1724.method_23321(),
                    class_3417.field_14627,
                    class_3419.field_15248,
                    0.7F,
                    1.35F,
                    false
            );
        }

        // The refill runs as its own health animation after this one. Returning true then ends the
        // break animation.
        activeBattlePokemon.getAnimations().add(new HealthChangeAnimation(restoredHealth, 0.55F));
        return true;
    }
}
