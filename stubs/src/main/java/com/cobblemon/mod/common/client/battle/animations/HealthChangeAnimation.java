// Stand-in for Cobblemon's HealthChangeAnimation, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.battle.animations;

public final class HealthChangeAnimation implements TileAnimation {
    public HealthChangeAnimation(float a0, float a1) {}
    public boolean shouldHoldUntilNextAnimation() { return false; }
    public boolean invoke(com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon a0, float a1) { return true; }
}
