// Stand-in for Cobblemon's ActiveClientBattlePokemon, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.client.battle.animations.TileAnimation;
import java.util.concurrent.ConcurrentLinkedQueue;

/** A Pokemon out on the field of the client's battle, with its tile's animation queue. */
public final class ActiveClientBattlePokemon {
    private final ClientBattlePokemon battlePokemon;
    private final ConcurrentLinkedQueue<TileAnimation> animations = new ConcurrentLinkedQueue<>();

    ActiveClientBattlePokemon(ClientBattlePokemon battlePokemon) {
        this.battlePokemon = battlePokemon;
    }

    /** The tile's animations; the host runs the head one each client tick. */
    public ConcurrentLinkedQueue<TileAnimation> getAnimations() {
        return this.animations;
    }

    public ClientBattlePokemon getBattlePokemon() {
        return this.battlePokemon;
    }

    /** How far the tile has slid in; tiles are always fully in here. */
    public float getXDisplacement() {
        return 0.0F;
    }
}
