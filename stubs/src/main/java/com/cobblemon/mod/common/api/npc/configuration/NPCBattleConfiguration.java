// Stand-in for Cobblemon's NPCBattleConfiguration, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.npc.configuration;

/** How an NPC battles; only whether players may challenge it is kept. */
public class NPCBattleConfiguration {
    private boolean canChallenge = true;

    public NPCBattleConfiguration() {}

    public void setCanChallenge(boolean canChallenge) {
        this.canChallenge = canChallenge;
    }
}
