// Stand-in for Cobblemon's ClientBattleSide, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.battle;

public final class ClientBattleSide {
    public Iterable<ActiveClientBattlePokemon> getActiveClientBattlePokemon() { return null; }
}
