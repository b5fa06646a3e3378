// Stand-in for Cobblemon's BattleMessagePacket, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.net.messages.client.battle;

import java.util.List;
import net.minecraft.class_2561;

/** Battle log lines for the client. */
public final class BattleMessagePacket {
    private final List<class_2561> messages;

    /** Host */
    public BattleMessagePacket(List<class_2561> messages) {
        this.messages = messages;
    }

    public List<class_2561> getMessages() {
        return this.messages;
    }
}
