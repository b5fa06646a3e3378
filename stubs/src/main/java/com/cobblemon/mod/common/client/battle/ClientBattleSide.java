// Stand-in for Cobblemon's ClientBattleSide, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;

public final class ClientBattleSide {
    final List<ClientBattleActor> actors;

    ClientBattleSide(List<ClientBattleActor> actors) {
        this.actors = actors;
    }

    /** The active Pokemon of every actor on this side, in actor order. */
    public Iterable<ActiveClientBattlePokemon> getActiveClientBattlePokemon() {
        List<ActiveClientBattlePokemon> active = new ArrayList<>();
        for (ClientBattleActor actor : this.actors) {
            active.addAll(actor.active);
        }
        return active;
    }
}
