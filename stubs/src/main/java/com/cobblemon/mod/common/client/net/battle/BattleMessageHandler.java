// Stand-in for Cobblemon's BattleMessageHandler, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.net.battle;

import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import standin.host.HostOutput;

/** The client's handling of battle log messages. */
public final class BattleMessageHandler {
    /** Prints each message as {@code [battle log] TEXT}. */
    public void handle(BattleMessagePacket packet, class_310 client) {
        for (class_2561 message : packet.getMessages()) {
            HostOutput.line("[battle log] " + message.getString());
        }
    }
}
