// Stand-in for Cobblemon's TileAnimation, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.battle.animations;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;

public interface TileAnimation {
    boolean invoke(ActiveClientBattlePokemon a0, float a1);
    boolean shouldHoldUntilNextAnimation();
}
