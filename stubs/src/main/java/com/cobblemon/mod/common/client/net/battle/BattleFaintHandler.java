// Stand-in for Cobblemon's BattleFaintHandler, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.net.battle;

public final class BattleFaintHandler {
    public void handle(com.cobblemon.mod.common.net.messages.client.battle.BattleFaintPacket packet, net.minecraft.class_310 client) {}
}
