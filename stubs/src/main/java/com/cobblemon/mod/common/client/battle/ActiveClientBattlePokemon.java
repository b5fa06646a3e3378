// Stand-in for Cobblemon's ActiveClientBattlePokemon, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.client.battle.animations.TileAnimation;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ActiveClientBattlePokemon {
    public ConcurrentLinkedQueue<TileAnimation> getAnimations() { return null; }
    public ClientBattlePokemon getBattlePokemon() { return null; }
    public float getXDisplacement() { return 0; }
}
