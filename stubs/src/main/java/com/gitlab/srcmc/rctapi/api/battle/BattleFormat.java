// Stand-in for the RCT trainer API's BattleFormat, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.battle;

/** A battle format; only singles exists (one active Pokemon per actor). */
public class BattleFormat {
    public static final BattleFormat GEN_9_SINGLES = new BattleFormat();

    private BattleFormat() {}
}
