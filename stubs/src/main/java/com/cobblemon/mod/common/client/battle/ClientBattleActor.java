// Stand-in for Cobblemon's ClientBattleActor, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.battle;

import java.util.List;

/** An actor as the client sees it: its showdown id (p1, p2...) and its active Pokemon. */
public class ClientBattleActor {
    final String showdownId;
    final List<ActiveClientBattlePokemon> active;

    ClientBattleActor(String showdownId, List<ActiveClientBattlePokemon> active) {
        this.showdownId = showdownId;
        this.active = active;
    }
}
