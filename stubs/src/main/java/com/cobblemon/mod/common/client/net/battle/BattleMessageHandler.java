// Stand-in for Cobblemon's BattleMessageHandler, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.net.battle;

public final class BattleMessageHandler {
    public void handle(com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket packet, net.minecraft.class_310 client) {}
}
