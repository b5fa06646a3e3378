// Stand-in for Cobblemon's BattleFaintPacket, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.net.messages.client.battle;

/** Tells the client that the Pokemon at a position (e.g. p2a) fainted. */
public final class BattleFaintPacket {
    private final String pnx;

    /** Host */
    public BattleFaintPacket(String pnx) {
        this.pnx = pnx;
    }

    public String getPnx() {
        return this.pnx;
    }
}
