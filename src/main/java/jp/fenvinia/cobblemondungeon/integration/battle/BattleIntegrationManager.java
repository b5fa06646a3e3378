/*
 * Connects the dungeon runtime to two battle systems. It creates the RCT API instance and
 * subscribes handlers to both RCT and Cobblemon battle events. Cobblemon victories and flees, and
 * RCT battle ends, are forwarded to DungeonRuntimeManager. It also cancels ball hits on dungeon
 * boss Pokémon, and cancels battle experience that the runtime rejects. Setup happens once, in
 * initialize, which fills the static api and battleManager fields; both accessors return null
 * until then.
 */
package jp.fenvinia.cobblemondungeon.integration.battle;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.pokemon.experience.BattleExperienceSource;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctapi.api.battle.BattleManager;
import com.gitlab.srcmc.rctapi.api.battle.BattleState;
import com.gitlab.srcmc.rctapi.api.events.Event;
import com.gitlab.srcmc.rctapi.api.events.Events;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.fenvinia.cobblemondungeon.Cobblemondungeon;
import jp.fenvinia.cobblemondungeon.dungeon.runtime.DungeonRuntimeManager;

public final class BattleIntegrationManager {
    /**
     * Guards initialize. compareAndSet flips it before any setup runs, so repeated or concurrent
     * calls return at once and only the first caller registers handlers.
     */
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean(false);

    private static RCTApi api;
    private static BattleManager battleManager;

    private BattleIntegrationManager() {
    }

    public static void initialize() {
        if (!INITIALIZED.compareAndSet(false, true)) {
            return;
        }

        api = RCTApi.initInstance("cobblemondungeon");
        battleManager = api.getBattleManager();

        api.getEventContext().register(Events.BATTLE_STARTED, BattleIntegrationManager::onRctBattleStarted);
        api.getEventContext().register(Events.BATTLE_ENDED, BattleIntegrationManager::onRctBattleEnded);

        Cobblemondungeon.LOGGER.info("RCT API initialized for mod id {}", "cobblemondungeon");

        CobblemonEvents.BATTLE_STARTED_POST.subscribe(Priority.NORMAL, BattleIntegrationManager::onBattleStarted);
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, BattleIntegrationManager::onBattleVictory);
        CobblemonEvents.BATTLE_FLED.subscribe(Priority.NORMAL, BattleIntegrationManager::onBattleFled);
        // Cancels the hit event when DungeonRuntimeManager judges the struck Pokémon to be a
        // dungeon boss.
        CobblemonEvents.THROWN_POKEBALL_HIT.subscribe(Priority.NORMAL, event -> {
            if (DungeonRuntimeManager.isDungeonBossPokemon(event.getPokemon())) {
                event.cancel();
            }
        });
        // Only experience whose source is a BattleExperienceSource can be cancelled here;
        // experience from any other source always passes through.
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.subscribe(Priority.NORMAL, event -> {
            if (event.getSource() instanceof BattleExperienceSource
                    && DungeonRuntimeManager.shouldCancelDungeonExperience(event.getPokemon())) {
                event.cancel();
            }
        });
    }

    public static RCTApi api() {
        return api;
    }

    public static BattleManager battleManager() {
        return battleManager;
    }

    private static void onBattleStarted(BattleStartedEvent.Post event) {
        Cobblemondungeon.LOGGER.debug("Observed Cobblemon battle start: {}", describeBattle(event.getBattle()));
        BattleState battleState = BattleState.findFirst(event.getBattle());

        if (battleState != null) {
            Cobblemondungeon.LOGGER.debug("Mapped Cobblemon battle to RCT state {}", describeBattle(battleState.getBattle()));
        }
    }

    private static void onBattleVictory(BattleVictoryEvent event) {
        Cobblemondungeon.LOGGER.debug("Observed Cobblemon battle victory: {}", describeBattle(event.getBattle()));
        // The dungeon runtime handles the victory first. The RCT state lookup afterwards only
        // feeds the winner-count log line.
        DungeonRuntimeManager.onCobblemonBattleVictory(event);

        BattleState battleState = BattleState.findFirst(event.getBattle());

        if (battleState != null) {
            Cobblemondungeon.LOGGER.debug("RCT winners recorded: {}", battleState.getWinners().size());
        }
    }

    private static void onBattleFled(BattleFledEvent event) {
        Cobblemondungeon.LOGGER.debug("Observed Cobblemon battle flee: {}", describeBattle(event.getBattle()));
        DungeonRuntimeManager.onCobblemonBattleFled(event);

        // After the runtime has handled the flee, the battle is also handed to
        // BattleManager.queryToEnd on the RCT side.
        BattleManager.queryToEnd(event.getBattle());
    }

    private static void onRctBattleStarted(Event<BattleState> event) {
        Cobblemondungeon.LOGGER.debug("Observed RCT battle start: {}", describeBattle(event.getValue().getBattle()));
    }

    private static void onRctBattleEnded(Event<BattleState> event) {
        Cobblemondungeon.LOGGER.debug("Observed RCT battle end: {}", describeBattle(event.getValue().getBattle()));
        // The end event is the only RCT event forwarded to the runtime; RCT start events are just
        // logged.
        DungeonRuntimeManager.onRctBattleEnded(event.getValue());
    }

    // Uses the battle id when the object exposes one, otherwise its class name
    private static String describeBattle(Object battle) {
        try {
            // getMethod finds only public methods, inherited ones included. A missing method, or
            // an exception thrown inside it, is a ReflectiveOperationException and falls back to
            // the class name.
            var method = battle.getClass().getMethod("getBattleId");
            Object battleId = method.invoke(battle);
            return String.valueOf(battleId);
        } catch (ReflectiveOperationException ignored) {
            return battle.getClass().getSimpleName();
        }
    }
}
