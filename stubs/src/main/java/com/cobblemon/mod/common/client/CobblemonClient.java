// Stand-in for Cobblemon's CobblemonClient, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.client.battle.ClientBattle;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();

    private ClientBattle battle;

    private CobblemonClient() {}

    /** The battle the client's player is in, or null. */
    public ClientBattle getBattle() {
        return this.battle;
    }

    /** Host: set when the player's battle starts, null when it ends. */
    public void standin$setBattle(ClientBattle battle) {
        this.battle = battle;
    }
}
