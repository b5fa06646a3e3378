// Stand-in for the RCT trainer API's Events, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.events;

import com.gitlab.srcmc.rctapi.api.battle.BattleState;

public final class Events {
    public static final EventType<BattleState> BATTLE_ENDED = new EventType<>();
    public static final EventType<BattleState> BATTLE_STARTED = new EventType<>();

    private Events() {}
}
