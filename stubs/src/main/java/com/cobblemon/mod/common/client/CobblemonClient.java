// Stand-in for Cobblemon's CobblemonClient, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.client.battle.ClientBattle;

public final class CobblemonClient {
    public static CobblemonClient INSTANCE;
    public ClientBattle getBattle() { return null; }
}
