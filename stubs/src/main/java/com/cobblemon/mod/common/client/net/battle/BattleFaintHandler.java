// Stand-in for Cobblemon's BattleFaintHandler, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.net.battle;

import com.cobblemon.mod.common.net.messages.client.battle.BattleFaintPacket;
import net.minecraft.class_310;
import standin.host.HostOutput;

/** The client's handling of a faint in its battle. */
public final class BattleFaintHandler {
    /** Prints {@code [battle] PNX fainted}. */
    public void handle(BattleFaintPacket packet, class_310 client) {
        HostOutput.line("[battle] " + packet.getPnx() + " fainted");
    }
}
