// Stand-in for Cobblemon's BattleMessagePacket, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.net.messages.client.battle;

import java.util.List;
import net.minecraft.class_2561;

public final class BattleMessagePacket {
    public List<class_2561> getMessages() { return null; }
}
