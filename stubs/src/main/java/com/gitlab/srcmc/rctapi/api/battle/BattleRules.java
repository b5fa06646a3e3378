// Stand-in for the RCT trainer API's BattleRules, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.battle;

/** Battle rules (none are applied, as no combat runs). */
public class BattleRules {
    BattleRules() {}
}
