// Stand-in for Cobblemon's BattleFaintPacket, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.net.messages.client.battle;

public final class BattleFaintPacket {
    public String getPnx() { return null; }
}
