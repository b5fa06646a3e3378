// Stand-in for the RCT trainer API's RCTApi, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api;

import com.gitlab.srcmc.rctapi.api.battle.BattleManager;
import com.gitlab.srcmc.rctapi.api.events.EventContext;

public class RCTApi {
    public static RCTApi initInstance(String a0) { return null; }
    public BattleManager getBattleManager() { return null; }
    public EventContext getEventContext() { return null; }
}
