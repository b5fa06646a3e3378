// Stand-in for the RCT trainer API's RCTApi, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api;

import com.gitlab.srcmc.rctapi.api.battle.BattleManager;
import com.gitlab.srcmc.rctapi.api.events.EventContext;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One API instance per mod id, each with its own battle manager and events. */
public class RCTApi {
    private static final Map<String, RCTApi> INSTANCES = new ConcurrentHashMap<>();

    private final EventContext eventContext = new EventContext();
    private final BattleManager battleManager = new BattleManager(this.eventContext);

    private RCTApi() {}

    /** The mod's instance, made on the first call. */
    public static RCTApi initInstance(String modId) {
        return INSTANCES.computeIfAbsent(modId, id -> new RCTApi());
    }

    public BattleManager getBattleManager() {
        return this.battleManager;
    }

    public EventContext getEventContext() {
        return this.eventContext;
    }
}
