// Stand-in for Cobblemon's NPCBattleConfiguration, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.npc.configuration;

public class NPCBattleConfiguration {
    public NPCBattleConfiguration() {}
    public void setCanChallenge(boolean a0) {}
}
