// Stand-in for Cobblemon's HealthChangeAnimation, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.battle.animations;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;

/** Moves a tile's health bar to a new value over a time in seconds (here: only the time passes). */
public final class HealthChangeAnimation implements TileAnimation {
    private final float duration;
    private float passedSeconds;

    public HealthChangeAnimation(float newHealth, float duration) {
        this.duration = duration;
    }

    @Override
    public boolean shouldHoldUntilNextAnimation() {
        return false;
    }

    /** Done once the duration has passed (the delta is in ticks, 20 a second). */
    @Override
    public boolean invoke(ActiveClientBattlePokemon activeBattlePokemon, float deltaTicks) {
        this.passedSeconds += deltaTicks / 20.0F;
        return this.passedSeconds >= this.duration;
    }
}
