// Stand-in for Cobblemon's TileAnimation, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.battle.animations;

import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;

/** One step of a battle tile's animation queue; invoke returns true once it is done. */
public interface TileAnimation {
    boolean invoke(ActiveClientBattlePokemon activeBattlePokemon, float deltaTicks);

    boolean shouldHoldUntilNextAnimation();
}
