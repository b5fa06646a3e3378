package jp.fenvinia.cobblemondungeon.dungeon.runtime;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.battle.BattleState;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPosition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerRole;
import jp.fenvinia.cobblemondungeon.network.DungeonBuilderActionPayload;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.server.MinecraftServer;

public final class DungeonRuntimeManager {

    private record VisionDebugRequest(UUID playerId, String dungeonId, String trainerId, long expiresAtTick) {}

    private record NpcPlacementRequest(UUID playerId, String dungeonId, String trainerId, boolean exploreSlot) {}

    private record PendingRespawnFailure(String worldId, DungeonPosition exit, class_2561 reason) {}

    private record FixedLevelPartySnapshot(Map<Integer, Integer> originalLevels) {}

    private record TrainerReference(String dungeonId, String trainerId) {}

    private record SelectionRequest(SelectionKind kind, String dungeonId, String targetId, int positionIndex) {}

    private record EditModeSession(String dungeonId, List<class_1799> savedInventory,
            Map<EditRangeKey, EditRangeDraft> pendingRanges, String areaId) {
        /**
         * Only areaId changes. The copy keeps the same savedInventory list and pendingRanges map
         * objects, so changes made through either session show in both.
         */
        private EditModeSession withAreaId(String areaId) {
            return new EditModeSession(dungeonId, savedInventory, pendingRanges, areaId);
        }
    }

    /**
     * Eagerly created single instance. Every public static entry point forwards to it, and the
     * private constructor keeps it the only one.
     */
    private static final DungeonRuntimeManager INSTANCE = new DungeonRuntimeManager();
    private static final int COMMAND_PERMISSION_LEVEL = 2;
    /**
     * Every permission node below is this prefix plus a command word. "join", for example, gives
     * "cobblemondungeon.command.join".
     */
    private static final String COMMAND_PERMISSION_PREFIX = "cobblemondungeon.command.";
    private static final String COMMAND_JOIN_PERMISSION = COMMAND_PERMISSION_PREFIX + "join";
    private static final String COMMAND_LEAVE_PERMISSION = COMMAND_PERMISSION_PREFIX + "leave";
    private static final String COMMAND_LIST_PERMISSION = COMMAND_PERMISSION_PREFIX + "list";
    private static final String COMMAND_MANAGE_PERMISSION = COMMAND_PERMISSION_PREFIX + "manage";
    private static final String COMMAND_CREATE_PERMISSION = COMMAND_PERMISSION_PREFIX + "create";
    private static final String COMMAND_RENAME_PERMISSION = COMMAND_PERMISSION_PREFIX + "rename";
    private static final String COMMAND_VALIDATE_PERMISSION = COMMAND_PERMISSION_PREFIX + "validate";
    private static final String COMMAND_JOIN_CONDITION_PERMISSION = COMMAND_PERMISSION_PREFIX + "joincondition";
    private static final String COMMAND_SET_PERMISSION = COMMAND_PERMISSION_PREFIX + "set";
    private static final String COMMAND_AREA_PERMISSION = COMMAND_PERMISSION_PREFIX + "area";
    private static final String COMMAND_GATE_PERMISSION = COMMAND_PERMISSION_PREFIX + "gate";
    private static final String COMMAND_POOL_PERMISSION = COMMAND_PERMISSION_PREFIX + "pool";
    private static final String COMMAND_NPC_PERMISSION = COMMAND_PERMISSION_PREFIX + "npc";
    private static final String COMMAND_EDIT_PERMISSION = COMMAND_PERMISSION_PREFIX + "edit";
    private static final String COMMAND_DEBUG_PERMISSION = COMMAND_PERMISSION_PREFIX + "debug";
    private static final String COMMAND_RELOAD_PERMISSION = COMMAND_PERMISSION_PREFIX + "reload";
    private static final String DUNGEON_TRAINER_TAG_PREFIX = "cobblemondungeon:trainer:";
    private static final String JOIN_NPC_TAG = "cobblemondungeon:join_npc";
    /**
     * Holds every command permission except COMMAND_LEAVE_PERMISSION. A permission added above is
     * not listed here until it is added by hand.
     */
    private static final String[] STAFF_COMMAND_PERMISSIONS = new String[] {
            COMMAND_JOIN_PERMISSION,
            COMMAND_LIST_PERMISSION,
            COMMAND_MANAGE_PERMISSION,
            COMMAND_CREATE_PERMISSION,
            COMMAND_RENAME_PERMISSION,
            COMMAND_VALIDATE_PERMISSION,
            COMMAND_JOIN_CONDITION_PERMISSION,
            COMMAND_SET_PERMISSION,
            COMMAND_AREA_PERMISSION,
            COMMAND_GATE_PERMISSION,
            COMMAND_POOL_PERMISSION,
            COMMAND_NPC_PERMISSION,
            COMMAND_EDIT_PERMISSION,
            COMMAND_DEBUG_PERMISSION,
            COMMAND_RELOAD_PERMISSION
    };

    private final DungeonRegistry registry = new DungeonRegistry();
    /**
     * This map and battles are the same instances the battle manager receives. Entries either
     * class adds or removes are seen by both, so they must not be replaced with new maps.
     */
    private final Map<UUID, DungeonSession> sessionsByPlayer = new HashMap<>();
    private final Map<String, ActiveDungeonInstance> activeDungeonInstances = new HashMap<>();
    private final Map<UUID, EncounterBattleContext> battles = new HashMap<>();
    private final Map<UUID, FixedLevelPartySnapshot> fixedLevelPartySnapshots = new HashMap<>();
    private final Map<UUID, class_243> pendingBoundPos1 = new HashMap<>();
    private final Map<UUID, class_243> pendingBoundPos2 = new HashMap<>();
    private final Map<UUID, SelectionRequest> pendingSelections = new HashMap<>();
    private final Map<UUID, NpcPlacementRequest> pendingNpcPlacements = new HashMap<>();
    private final Map<UUID, EditModeSession> editModeSessions = new HashMap<>();
    private final Map<UUID, String> builderSelectedDungeonIds = new HashMap<>();
    private final Map<UUID, PendingRespawnFailure> pendingRespawnFailures = new HashMap<>();
    private final Map<UUID, VisionDebugRequest> visionDebugRequests = new HashMap<>();
    private final Map<UUID, List<class_1799>> confiscatedInventories = new HashMap<>();
    private final Map<UUID, String> joinNpcDungeonIds = new HashMap<>();
    private final DungeonRewardManager rewardManager = new DungeonRewardManager();
    // The battle manager calls back into this class for dungeon progress and state restoration.
    private final DungeonBattleManager battleManager = new DungeonBattleManager(battles, sessionsByPlayer,
            () -> this.currentServer, new DungeonBattleManager.Callbacks() {
        // Each callback only forwards to the enclosing manager's method of the same name. The
        // server is handed over as a supplier because this initializer runs before currentServer
        // is assigned. The battle manager therefore reads the field when it calls, not the null it
        // holds during construction.
        @Override
        public void unlockTrainer(String dungeonId, String trainerId) {
            DungeonRuntimeManager.this.unlockTrainer(dungeonId, trainerId);
        }

        @Override
        public DungeonTrainerRole roleFor(String dungeonId, String trainerId) {
            return DungeonRuntimeManager.this.roleFor(dungeonId, trainerId);
        }

        @Override
        public void leave(class_3222 player, boolean failed, class_2561 reason) {
            DungeonRuntimeManager.this.leave(player, failed, reason);
        }

        @Override
        public void complete(class_3222 player, DungeonSession session) {
            DungeonRuntimeManager.this.complete(player, session);
        }

        @Override
        public void refreshOpenedGates(class_3222 player, DungeonSession session) {
            DungeonRuntimeManager.this.refreshOpenedGates(player, session);
        }

        @Override
        public void restoreFixedLevelParty(class_3222 player) {
            DungeonRuntimeManager.this.restoreFixedLevelParty(player);
        }

        @Override
        public void restoreDirectBossAbility(EncounterBattleContext context) {
            DungeonRuntimeManager.this.restoreDirectBossAbility(context);
        }

        @Override
        public class_2561 buildHintMessage(DungeonSession session, DungeonTrainerDefinition trainer) {
            return DungeonRuntimeManager.this.buildHintMessage(session, trainer);
        }

        @Override
        public void notifyProgress(class_3222 player, class_2561 message, class_3414 sound, float pitch) {
            DungeonRuntimeManager.this.notifyProgress(player, message, sound, pitch);
        }

        @Override
        public void playNotificationSound(class_3222 player, class_3414 sound, float volume, float pitch) {
            DungeonRuntimeManager.this.playNotificationSound(player, sound, volume, pitch);
        }
    });
    private MinecraftServer currentServer;
    private long tickCounter;

    private DungeonRuntimeManager() {
    }

    public static void initialize() {
        INSTANCE.register();
    }

    public static void handleDungeonBuilderAction(class_3222 player, DungeonBuilderActionPayload payload) {
        INSTANCE.handleDungeonBuilderActionInternal(player, payload);
    }

    public static void onRctBattleEnded(BattleState battleState) {
        INSTANCE.battleManager.handleBattleEnded(battleState);
    }

    public static void onCobblemonBattleVictory(BattleVictoryEvent event) {
        INSTANCE.battleManager.handleDirectBattleVictory(event);
    }

    public static void onCobblemonBattleFled(BattleFledEvent event) {
        // Only the battle and the fleeing player's UUID reach the battle manager, not the whole
        // event.
        INSTANCE.battleManager.handleDirectBattleFled(event.getBattle(), event.getPlayer().getUuid());
    }

    public static boolean shouldCancelDungeonExperience(Pokemon pokemon) {
        return INSTANCE.shouldCancelExperience(pokemon);
    }

    public static boolean isProtectedDungeonNpcEntity(class_1297 entity) {
        // Null gives false. Otherwise any one of three matches is enough: JOIN_NPC_TAG in the
        // method_5752 set, a joinNpcDungeonIds entry under the method_5667 value, or any string in
        // the method_5752 set starting with DUNGEON_TRAINER_TAG_PREFIX. The stream scan runs only
        // when the two direct lookups miss.
        return entity != null
                && (entity.method_5752().contains(JOIN_NPC_TAG)
                || INSTANCE.joinNpcDungeonIds.containsKey(entity.method_5667())
                || entity.method_5752().stream().anyMatch(tag -> tag.startsWith(DUNGEON_TRAINER_TAG_PREFIX)));
    }

    /**
     * Every step of the lookup can miss: a non-PokemonEntity, no trainer reference, a dungeon id
     * absent from the registry, or a trainer id absent from that definition. Each miss returns
     * false instead of throwing, so callers need no null checks.
     */
    public static boolean isDungeonBossPokemon(class_1297 entity) {
        if (!(entity instanceof PokemonEntity)) {
            return false;
        }
        TrainerReference reference = INSTANCE.findTrainerReference(entity.method_5667());
        if (reference == null) {
            return false;
        }
        // orElse(null) turns a dungeon id that is no longer in the registry into a plain false
        // below.
        DungeonDefinition definition = (DungeonDefinition) INSTANCE.registry.get(reference.dungeonId()).orElse(null);
        DungeonTrainerDefinition trainer = definition == null ? null : INSTANCE.findTrainer(definition, reference.trainerId());
        return trainer != null && trainer.isCobblemonBoss();
    }
}
