// Stand-in for Cobblemon's ClientBattleActor, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.battle;

public class ClientBattleActor {
}
