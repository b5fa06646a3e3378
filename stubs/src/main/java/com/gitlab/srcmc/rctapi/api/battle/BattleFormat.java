// Stand-in for the RCT trainer API's BattleFormat, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.battle;

public class BattleFormat {
    public static BattleFormat GEN_9_SINGLES;
}
