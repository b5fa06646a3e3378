// Stand-in for Cobblemon's AIBattleActor, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.battles.model.actor;

public abstract class AIBattleActor extends BattleActor {
    private final com.cobblemon.mod.common.api.battles.model.ai.BattleAI battleAI = null;
}
