package jp.fenvinia.cobblemondungeon.dungeon.runtime;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.api.npc.configuration.NPCBattleConfiguration;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.NPCPartyStore;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.ErroredBattleStart;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.PokemonStats;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.gitlab.srcmc.rctapi.api.battle.BattleState;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerBag;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;
import com.gitlab.srcmc.rctapi.api.util.Text;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import jp.fenvinia.cobblemondungeon.Cobblemondungeon;
import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonBattleLevelMode;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonBox;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonEncounterTriggerType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonExploreSlotDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonFacing;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonGateConditionDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonGateDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonItemRewardDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonJoinConditionDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonJoinConditionType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonRewardDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPosition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonScoreboardComparison;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonStatSpread;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPartyDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPoolType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerRole;
import jp.fenvinia.cobblemondungeon.integration.battle.BattleIntegrationManager;
import jp.fenvinia.cobblemondungeon.mixin.AIBattleActorAccessor;
import jp.fenvinia.cobblemondungeon.network.DungeonBossPhasePayload;
import jp.fenvinia.cobblemondungeon.network.DungeonBuilderActionPayload;
import jp.fenvinia.cobblemondungeon.network.DungeonBuilderStatePayload;
import jp.fenvinia.cobblemondungeon.network.DungeonBuilderStep;
import jp.fenvinia.cobblemondungeon.npc.DungeonNpcTextureApplier;
import kotlin.Unit;
import me.lucko.fabric.api.permissions.v0.Permissions;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_2960;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_5575;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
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

    private enum SelectionKind {
        DUNGEON_BOUNDS,
        AREA_BOUNDS,
        GATE_BOUNDS
    }

    /**
     * Each kind pairs the prefix used for generated ids with the message key sent once creation
     * succeeds.
     */
    private enum InstantDungeonTemplateKind {
        STANDARD("instant_test_", "debug.instant_test.created"),
        COBBLEMON_BOSS("instant_boss_test_", "debug.instant_boss_test.created"),
        LABORATORY("instant_lab_test_", "debug.instant_lab_test.created");

        private final String idPrefix;
        private final String createdMessageKey;

        InstantDungeonTemplateKind(String idPrefix, String createdMessageKey) {
            this.idPrefix = idPrefix;
            this.createdMessageKey = createdMessageKey;
        }

        private String idPrefix() {
            return idPrefix;
        }

        private String createdMessageKey() {
            return createdMessageKey;
        }
    }

    private record EditToolUse(
            EditToolKind kind,
            String targetId
    ) {
    }

    private enum EditToolKind {
        ENTRY,
        EXIT,
        DUNGEON_BOUNDS,
        JOIN_NPC,
        OPEN_AREA_EDITOR,
        OPEN_PARTY_POOL_EDITOR,
        OPEN_DUNGEON_SETTINGS,
        OPEN_AREA_SETTINGS,
        BACK_TO_GLOBAL,
        RETURN_TO_BUILDER,
        AREA_SPAWN,
        AREA_BOUNDS,
        GATE_BOUNDS,
        TRAINER_POS,
        EXPLORE_SPAWN,
        EXPLORE_SPAWN_LOOK_AROUND,
        SAVE_RANGES,
        STOP
    }

    private record EditTool(EditToolKind kind, String targetId, class_1792 item, String name, String description) {
    }

    private enum ExploreSpawnPreset {
        FIXED,
        LOOK_AROUND
    }

    private record EditRangeKey(EditToolKind kind, String targetId) {
    }

    private record EditRangeDraft(class_2338 pos1, class_2338 pos2) {
    }

    /**
     * Roles and parties are fixed when the instance is created. Entity ids, rotation state,
     * engagement locks and participants are the only state that changes afterwards.
     */
    private static final class ActiveDungeonInstance {
        private final String dungeonId;
        private final Set<UUID> participantIds = new HashSet<>();
        private final Map<String, UUID> trainerEntityIds = new HashMap<>();
        private final Map<String, Integer> rotationIndexes = new HashMap<>();
        private final Map<String, Long> nextRotationTicks = new HashMap<>();
        private final Map<String, UUID> engagedTrainerIds = new HashMap<>();
        private final Map<String, DungeonTrainerRole> resolvedRoles;
        private final Map<String, DungeonTrainerPartyDefinition> resolvedParties;

        private ActiveDungeonInstance(
            String dungeonId,
            Map<String, DungeonTrainerRole> resolvedRoles,
            Map<String, DungeonTrainerPartyDefinition> resolvedParties
        ) {
            this.dungeonId = dungeonId;
            this.resolvedRoles = resolvedRoles;
            this.resolvedParties = resolvedParties;
        }

        private static ActiveDungeonInstance create(DungeonDefinition definition, Random random) {
            List<DungeonTrainerDefinition> trainers = DungeonTrainerResolver.effectiveTrainers(definition);
            // Roles come before parties because party selection reads the resolved roles. Both
            // steps consume the same Random.
            Map<String, DungeonTrainerRole> roles = DungeonRuntimeManager.resolveRoles(definition, trainers, random);
            Map<String, DungeonTrainerPartyDefinition> parties = DungeonRuntimeManager.resolveParties(trainers, definition, roles, random);
            return new ActiveDungeonInstance(definition.id(), roles, parties);
        }

        private String dungeonId() {
            return dungeonId;
        }

        private Set<UUID> participantIds() {
            return participantIds;
        }

        private Map<String, UUID> trainerEntityIds() {
            return trainerEntityIds;
        }

        private Map<String, Integer> rotationIndexes() {
            return rotationIndexes;
        }

        private Map<String, Long> nextRotationTicks() {
            return nextRotationTicks;
        }

        private Map<String, UUID> engagedTrainerIds() {
            return engagedTrainerIds;
        }

        /**
         * Trainers absent from the resolved map count as NORMAL.
         */
        private DungeonTrainerRole roleFor(String trainerId) {
            return resolvedRoles.getOrDefault(trainerId, DungeonTrainerRole.NORMAL);
        }

        /**
         * Null when no pool assigned this trainer a party.
         */
        private DungeonTrainerPartyDefinition partyFor(String trainerId) {
            return resolvedParties.get(trainerId);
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
        DungeonDefinition definition = INSTANCE.registry.get(reference.dungeonId()).orElse(null);
        DungeonTrainerDefinition trainer = definition == null ? null : INSTANCE.findTrainer(definition, reference.trainerId());
        return trainer != null && trainer.isCobblemonBoss();
    }

    /**
     * Every registration here adds a listener without removing earlier ones, so calling this more
     * than once would make each event, tick and command fire twice.
     */
    private void register() {
        // The reloader gets the same registry object this manager reads, which is how reloaded
        // data reaches the runtime without another handoff.
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new DungeonResourceReloader(registry));
        // Runs once per server tick, after the tick's own work, so any per-tick state it reads
        // reflects that tick's world changes.
        ServerTickEvents.END_SERVER_TICK.register(this::tick);
        // Keeps a handle to the running server for code that has no event parameter to take it
        // from.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Assigned before refreshJoinNpcBindings runs, so that call already sees the started
            // server in currentServer.
            currentServer = server;
            refreshJoinNpcBindings();
        });
        // Clears runtime state while the server is stopping, currentServer included, which stays
        // null until the next SERVER_STARTED.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> reset());
        // Only the new player object is passed, since respawn replaces the old one; the alive flag
        // is ignored, so every respawn takes the same path.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> handlePlayerRespawn(newPlayer));
        // The disconnecting player is taken from the connection handler, and the server argument
        // is not used.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> handlePlayerDisconnect(handler.method_32311()));
        // These Fabric callbacks return an action result, so the handlers can stop a block break,
        // attack or use before vanilla handling runs.
        AttackBlockCallback.EVENT.register(this::onAttackBlock);
        AttackEntityCallback.EVENT.register(this::onAttackEntity);
        UseBlockCallback.EVENT.register(this::onUseBlock);
        UseItemCallback.EVENT.register(this::onUseItem);
        UseEntityCallback.EVENT.register(this::onUseEntity);

        // The registry access and environment arguments are not consulted, so the same tree is
        // registered in every command environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("dungeon")
                .requires(this::canUseDungeonCommand)
                .executes(ctx -> rootCommand(ctx.getSource()))
                .then(class_2170.method_9247("join").requires(source -> canUseStaffCommand(source, COMMAND_JOIN_PERMISSION))
                    .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> joinCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                .then(class_2170.method_9247("leave").requires(DungeonRuntimeManager::canLeaveDungeonCommand).executes(ctx -> leaveCommand(ctx.getSource())))
                .then(class_2170.method_9247("list").requires(source -> canUseStaffCommand(source, COMMAND_LIST_PERMISSION)).executes(ctx -> listCommand(ctx.getSource())))
                .then(class_2170.method_9247("manage").requires(source -> canUseStaffCommand(source, COMMAND_MANAGE_PERMISSION)).executes(ctx -> manageCommand(ctx.getSource())))
                .then(class_2170.method_9247("edit").requires(source -> canUseStaffCommand(source, COMMAND_EDIT_PERMISSION))
                    .then(class_2170.method_9247("start").then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> startEditModeCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                    .then(class_2170.method_9247("stop").executes(ctx -> stopEditModeCommand(ctx.getSource()))))
                .then(class_2170.method_9247("create").requires(source -> canUseStaffCommand(source, COMMAND_CREATE_PERMISSION))
                    .then(class_2170.method_9244("id", StringArgumentType.word())
                        .executes(ctx -> createDungeonCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id"), null))
                        .then(class_2170.method_9244("world", StringArgumentType.greedyString()).suggests(this::suggestWorldIds).executes(ctx -> createDungeonCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "world"))))))
                .then(class_2170.method_9247("rename").requires(source -> canUseStaffCommand(source, COMMAND_RENAME_PERMISSION))
                    .then(class_2170.method_9244("from", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                        .then(class_2170.method_9244("to", StringArgumentType.word()).executes(ctx -> renameDungeonCommand(ctx.getSource(), StringArgumentType.getString(ctx, "from"), StringArgumentType.getString(ctx, "to")))))
                )
                .then(class_2170.method_9247("validate").requires(source -> canUseStaffCommand(source, COMMAND_VALIDATE_PERMISSION))
                    .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> validateDungeonCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id"))))
                )
                .then(class_2170.method_9247("joincondition").requires(source -> canUseStaffCommand(source, COMMAND_JOIN_CONDITION_PERMISSION))
                    .then(class_2170.method_9247("clear").then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> clearJoinConditionsCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon")))))
                    .then(class_2170.method_9247("list").then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> listJoinConditionsCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon")))))
                    .then(class_2170.method_9247("add")
                        .then(class_2170.method_9247("inventory_empty")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .executes(ctx -> addJoinInventoryEmptyConditionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), null))
                                .then(class_2170.method_9244("message", StringArgumentType.greedyString()).executes(ctx -> addJoinInventoryEmptyConditionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "message")))))
                        )
                        .then(class_2170.method_9247("scoreboard")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("objective", StringArgumentType.word())
                                    .then(class_2170.method_9244("comparison", StringArgumentType.word()).suggests(this::suggestScoreboardComparisons)
                                        .then(class_2170.method_9244("value", IntegerArgumentType.integer())
                                            .executes(ctx -> addJoinScoreboardConditionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "objective"), StringArgumentType.getString(ctx, "comparison"), IntegerArgumentType.getInteger(ctx, "value"), null))
                                            .then(class_2170.method_9244("message", StringArgumentType.greedyString()).executes(ctx -> addJoinScoreboardConditionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "objective"), StringArgumentType.getString(ctx, "comparison"), IntegerArgumentType.getInteger(ctx, "value"), StringArgumentType.getString(ctx, "message")))))))))
                    )
                )
                .then(class_2170.method_9247("set").requires(source -> canUseStaffCommand(source, COMMAND_SET_PERMISSION))
                    .then(class_2170.method_9247("entry")
                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> setEntryCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                    .then(class_2170.method_9247("exit")
                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> setExitCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                    .then(class_2170.method_9247("world")
                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9247("here").executes(ctx -> setWorldHereCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id"))))
                            .then(class_2170.method_9244("world", StringArgumentType.greedyString()).suggests(this::suggestWorldIds).executes(ctx -> setWorldCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "world"))))))
                    .then(class_2170.method_9247("healcount")
                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("count", IntegerArgumentType.integer(0, 999)).executes(ctx -> setHealCountCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id"), IntegerArgumentType.getInteger(ctx, "count"))))))
                    .then(class_2170.method_9247("storeinventory")
                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("enabled", BoolArgumentType.bool()).executes(ctx -> setStoreInventoryOnJoinCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id"), BoolArgumentType.getBool(ctx, "enabled"))))))
                    .then(class_2170.method_9247("pos1")
                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> setBoundsPos1Command(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                    .then(class_2170.method_9247("pos2")
                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> setBoundsPos2Command(ctx.getSource(), StringArgumentType.getString(ctx, "id"))))))
                .then(class_2170.method_9247("area").requires(source -> canUseStaffCommand(source, COMMAND_AREA_PERMISSION))
                    .then(class_2170.method_9247("create")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("area", StringArgumentType.word())
                                .then(class_2170.method_9244("type", StringArgumentType.word()).suggests(this::suggestAreaTypes).executes(ctx -> createAreaCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "area"), StringArgumentType.getString(ctx, "type")))))))
                    .then(class_2170.method_9247("setspawn")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("area", StringArgumentType.word()).suggests(this::suggestAreaIds).executes(ctx -> setAreaSpawnCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "area"))))))
                    .then(class_2170.method_9247("setpos1")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("area", StringArgumentType.word()).suggests(this::suggestAreaIds).executes(ctx -> setAreaBoundsPos1Command(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "area"))))))
                    .then(class_2170.method_9247("setpos2")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("area", StringArgumentType.word()).suggests(this::suggestAreaIds).executes(ctx -> setAreaBoundsPos2Command(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "area"))))))
                    .then(class_2170.method_9247("list")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> listAreasCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"))))))
                .then(class_2170.method_9247("gate").requires(source -> canUseStaffCommand(source, COMMAND_GATE_PERMISSION))
                    .then(class_2170.method_9247("create")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("gate", StringArgumentType.word())
                                .then(class_2170.method_9244("fromArea", StringArgumentType.word()).suggests(this::suggestAreaIds)
                                    .then(class_2170.method_9244("toArea", StringArgumentType.word()).suggests(this::suggestAreaIds).executes(ctx -> createGateCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"), StringArgumentType.getString(ctx, "fromArea"), StringArgumentType.getString(ctx, "toArea"))))))))
                    .then(class_2170.method_9247("delete")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("gate", StringArgumentType.word()).suggests(this::suggestGateIds).executes(ctx -> deleteGateCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"))))))
                    .then(class_2170.method_9247("setpos1")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("gate", StringArgumentType.word()).suggests(this::suggestGateIds).executes(ctx -> setGateBoundsPos1Command(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"))))))
                    .then(class_2170.method_9247("setpos2")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("gate", StringArgumentType.word()).suggests(this::suggestGateIds).executes(ctx -> setGateBoundsPos2Command(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"))))))
                    .then(class_2170.method_9247("condition")
                        .then(class_2170.method_9247("clear")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("gate", StringArgumentType.word()).suggests(this::suggestGateIds).executes(ctx -> clearGateConditionsCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"))))))
                        .then(class_2170.method_9247("trainer")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("gate", StringArgumentType.word()).suggests(this::suggestGateIds)
                                    .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds).executes(ctx -> addGateTrainerConditionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"), StringArgumentType.getString(ctx, "trainer")))))))
                        .then(class_2170.method_9247("role")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("gate", StringArgumentType.word()).suggests(this::suggestGateIds)
                                    .then(class_2170.method_9244("role", StringArgumentType.word()).suggests(this::suggestRoles).executes(ctx -> addGateRoleConditionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"), StringArgumentType.getString(ctx, "role")))))))
                        .then(class_2170.method_9247("count")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("gate", StringArgumentType.word()).suggests(this::suggestGateIds)
                                    .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 999)).executes(ctx -> addGateCountConditionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"), IntegerArgumentType.getInteger(ctx, "count")))))))
                        .then(class_2170.method_9247("flag")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("gate", StringArgumentType.word()).suggests(this::suggestGateIds)
                                    .then(class_2170.method_9244("flag", StringArgumentType.word()).executes(ctx -> addGateFlagConditionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"), StringArgumentType.getString(ctx, "flag")))))))
                    )
                    .then(class_2170.method_9247("list")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> listGatesCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"))))))
                .then(class_2170.method_9247("pool").requires(source -> canUseStaffCommand(source, COMMAND_POOL_PERMISSION))
                    .then(class_2170.method_9247("addcurrent")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("type", StringArgumentType.word()).suggests(this::suggestPoolTypes)
                                .then(class_2170.method_9244("id", StringArgumentType.word())
                                    .executes(ctx -> addCurrentPartyToPoolCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "type"), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "id")))
                                    .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                                        .executes(ctx -> addCurrentPartyToPoolCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "type"), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "name"))))))))
                    .then(class_2170.method_9247("remove")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("type", StringArgumentType.word()).suggests(this::suggestPoolTypes)
                                .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestPoolEntryIds)
                                    .executes(ctx -> removePoolEntryCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "type"), StringArgumentType.getString(ctx, "id")))))))
                    .then(class_2170.method_9247("list")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("type", StringArgumentType.word()).suggests(this::suggestPoolTypes)
                                .executes(ctx -> listPoolEntriesCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "type")))))))
                .then(class_2170.method_9247("npc").requires(source -> canUseStaffCommand(source, COMMAND_NPC_PERMISSION))
                    .then(class_2170.method_9247("list")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> listNpcCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon")))))
                    .then(class_2170.method_9247("create")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("trainer", StringArgumentType.word())
                                .then(class_2170.method_9244("role", StringArgumentType.word()).suggests(this::suggestRoles)
                                    .then(class_2170.method_9244("trigger", StringArgumentType.word()).suggests(this::suggestTriggers).executes(ctx -> createNpcCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"), StringArgumentType.getString(ctx, "role"), StringArgumentType.getString(ctx, "trigger"))))))))
                    .then(class_2170.method_9247("slot")
                        .then(class_2170.method_9247("create")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("area", StringArgumentType.word()).suggests(this::suggestAreaIds)
                                    .then(class_2170.method_9244("slot", StringArgumentType.word())
                                        .then(class_2170.method_9244("trigger", StringArgumentType.word()).suggests(this::suggestTriggers).executes(ctx -> createExploreSlotCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "area"), StringArgumentType.getString(ctx, "slot"), StringArgumentType.getString(ctx, "trigger")))))))))
                    .then(class_2170.method_9247("setpos")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds).executes(ctx -> setNpcPositionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"))))))
                    .then(class_2170.method_9247("setarea")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds)
                                .then(class_2170.method_9244("area", StringArgumentType.word()).suggests(this::suggestAreaIds).executes(ctx -> setNpcAreaCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"), StringArgumentType.getString(ctx, "area")))))))
                    .then(class_2170.method_9247("vision")
                        .then(class_2170.method_9247("visible")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds)
                                    .then(class_2170.method_9244("enabled", BoolArgumentType.bool()).executes(ctx -> setNpcVisionVisibleCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"), BoolArgumentType.getBool(ctx, "enabled"))))))))
                    .then(class_2170.method_9247("join")
                        .then(class_2170.method_9247("spawn")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> spawnJoinNpcCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon")))))
                        .then(class_2170.method_9247("remove")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> removeJoinNpcCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"))))))
                    .then(class_2170.method_9247("rotate")
                        .then(class_2170.method_9247("add")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds).executes(ctx -> addNpcRotationYawCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"))))))
                        .then(class_2170.method_9247("clear")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds).executes(ctx -> clearNpcRotationCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"))))))
                        .then(class_2170.method_9247("interval")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds)
                                    .then(class_2170.method_9244("ticks", IntegerArgumentType.integer(0, 12000)).executes(ctx -> setNpcRotationIntervalCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"), IntegerArgumentType.getInteger(ctx, "ticks")))))))
                        .then(class_2170.method_9247("status")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds)
                                    .executes(ctx -> npcRotationStatusCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"))))))))
                .then(class_2170.method_9247("debug").requires(source -> canUseStaffCommand(source, COMMAND_DEBUG_PERMISSION))
                    .then(class_2170.method_9247("instanttest")
                        .executes(ctx -> createInstantTestDungeonCommand(ctx.getSource(), null))
                        .then(class_2170.method_9244("id", StringArgumentType.word())
                            .executes(ctx -> createInstantTestDungeonCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                    .then(class_2170.method_9247("instantbosstest")
                        .executes(ctx -> createInstantBossTestDungeonCommand(ctx.getSource(), null))
                        .then(class_2170.method_9244("id", StringArgumentType.word())
                            .executes(ctx -> createInstantBossTestDungeonCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                    .then(class_2170.method_9247("instantlabtest")
                        .executes(ctx -> createInstantLabTestDungeonCommand(ctx.getSource(), null))
                        .then(class_2170.method_9244("id", StringArgumentType.word())
                            .executes(ctx -> createInstantLabTestDungeonCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                    .then(class_2170.method_9247("vision")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds)
                                .executes(ctx -> debugVisionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"), 200L))
                                .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, 300))
                                    .executes(ctx -> debugVisionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"), IntegerArgumentType.getInteger(ctx, "seconds") * 20L)))))))
                .then(class_2170.method_9247("reload").requires(source -> canUseStaffCommand(source, COMMAND_RELOAD_PERMISSION)).executes(ctx -> reloadCommand(ctx.getSource()))));
        });
    }

    /**
     * A non-staff player may use the command only while they hold a session and still have the
     * leave permission. Console sources have no player, so they pass only through the staff check.
     */
    private boolean canUseDungeonCommand(class_2168 source) {
        class_3222 player = source.method_44023();
        return canUseAnyStaffCommand(source)
                || (player != null && this.sessionsByPlayer.containsKey(player.method_5667()) && canLeaveDungeonCommand(source));
    }

    private static boolean canUseAnyStaffCommand(class_2168 source) {
        for (String permission : STAFF_COMMAND_PERMISSIONS) {
            if (canUseStaffCommand(source, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to operator level 2 when no permission provider decides the node.
     */
    private static boolean canUseStaffCommand(class_2168 source, String permission) {
        return Permissions.check(source, permission, COMMAND_PERMISSION_LEVEL);
    }

    private static boolean canLeaveDungeonCommand(class_2168 source) {
        // Defaults to allowed, so players can leave unless a provider explicitly denies the node.
        return Permissions.check(source, COMMAND_LEAVE_PERMISSION, true);
    }

    /**
     * Manage takes precedence over list for staff with both nodes. Everyone else only gets the
     * leave hint, and the command returns 0.
     */
    private int rootCommand(class_2168 source) {
        if (canUseStaffCommand(source, COMMAND_MANAGE_PERMISSION)) {
            return this.manageCommand(source);
        }
        if (canUseStaffCommand(source, COMMAND_LIST_PERMISSION)) {
            return this.listCommand(source);
        }
        source.method_9213(class_2561.method_43470("Use /dungeon leave to leave the current dungeon."));
        return 0;
    }

    private int joinCommand(class_2168 source, String dungeonId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        return this.join(player, dungeonId) ? 1 : 0;
    }

    /**
     * Always reports success for a player, even if they were not in a dungeon.
     */
    private int leaveCommand(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        this.leave(player, false, ModTexts.tr("dungeon.challenge_ended"));
        return 1;
    }

    private int listCommand(class_2168 source) {
        // Ids are sorted so the output order does not depend on registry iteration order.
        source.method_9226(() -> class_2561.method_43470("Dungeons: " + this.registry.all().stream().map(DungeonDefinition::id).sorted().toList()), false);
        return 1;
    }

    private int manageCommand(class_2168 source) {
        class_3222 player = source.method_44023();
        // A console source has no player to show the menu to, so it gets the plain list instead.
        if (player == null) {
            return this.listCommand(source);
        }
        this.openManagementMenu(player, 0);
        return 1;
    }

    private int startEditModeCommand(class_2168 source, String dungeonId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        return this.startEditMode(player, dungeonId) ? 1 : 0;
    }

    private int stopEditModeCommand(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        return this.stopEditMode(player) ? 1 : 0;
    }

    private int createDungeonCommand(class_2168 source, String dungeonId, String worldId) {
        class_3222 player = source.method_44023();
        // The world is resolved in order: the argument, then the calling player's dimension, then
        // the overworld as a last resort.
        String world = worldId;
        if ((world == null || world.isBlank()) && player != null) {
            world = player.method_51469().method_27983().method_29177().toString();
        }
        if (world == null || world.isBlank()) {
            world = "minecraft:overworld";
        }
        // Checked before creating, so an existing definition is never overwritten by a fresh
        // draft.
        if (this.registry.get(dungeonId).isPresent()) {
            source.method_9213(ModTexts.tr("dungeon.already_exists", dungeonId));
            return 0;
        }
        try {
            DungeonDefinition definition = DungeonDefinition.create(dungeonId, world);
            // New dungeons start with no dungeon-level heals.
            definition.setHealCount(0);
            // The draft flow is set up before saving, so the stored file already contains it.
            this.initializeDraftFlow(definition);
            this.registry.save(definition);
            // Active dungeons and join NPC bindings are refreshed only after a successful save, so
            // they never see an unsaved definition.
            this.refreshActiveDungeons(source.method_9211());
            this.refreshJoinNpcBindings();
            source.method_9226(() -> ModTexts.tr("dungeon.created", dungeonId), true);
            return 1;
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to create dungeon definition {}", dungeonId, exception);
            source.method_9213(ModTexts.tr("dungeon.save_failed", exception.getMessage()));
            return 0;
        }
    }

    private int validateDungeonCommand(class_2168 source, String dungeonId) {
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            source.method_9213(ModTexts.tr("dungeon.not_found", dungeonId));
            return 0;
        }
        // Warnings are listed only when validation fails. A valid result reports OK and hides its
        // warnings.
        DungeonValidationResult result = this.validateDefinition(optional.get());
        if (result.isValid()) {
            source.method_9226(() -> ModTexts.tr("dungeon.validation_ok", dungeonId), false);
            return 1;
        }
        source.method_9213(ModTexts.tr("dungeon.validation_failed", dungeonId, result.errors().size(), result.warnings().size()));
        for (String error : result.errors()) {
            source.method_9213(class_2561.method_43470("[ERROR] " + error));
        }
        for (String warning : result.warnings()) {
            source.method_9226(() -> class_2561.method_43470("[WARN] " + warning), false);
        }
        return 0;
    }

    private int renameDungeonCommand(class_2168 source, String fromId, String toId) {
        Optional<DungeonDefinition> optional = this.registry.get(fromId);
        if (optional.isEmpty()) {
            source.method_9213(ModTexts.tr("dungeon.not_found", fromId));
            return 0;
        }
        if (this.registry.get(toId).isPresent()) {
            source.method_9213(ModTexts.tr("dungeon.already_exists", toId));
            return 0;
        }
        // A rename is refused while any session runs the old id, because those sessions hold the
        // definition under that id.
        boolean active = this.sessionsByPlayer.values().stream().anyMatch(session -> session.definition().id().equals(fromId));
        if (active) {
            source.method_9213(ModTexts.tr("dungeon.rename_active", fromId));
            return 0;
        }
        try {
            this.registry.renameEditable(fromId, toId);
            this.refreshActiveDungeons(source.method_9211());
            this.refreshJoinNpcBindings();
            source.method_9226(() -> ModTexts.tr("dungeon.renamed", fromId, toId), true);
            return 1;
        } catch (Exception exception) {
            // The exception is passed last, after the two format values, so the logger records it
            // as the throwable rather than a format value.
            Cobblemondungeon.LOGGER.error("Failed to rename dungeon {} -> {}", fromId, toId, exception);
            source.method_9213(ModTexts.tr("dungeon.rename_failed", exception.getMessage()));
            return 0;
        }
    }

    private int clearJoinConditionsCommand(class_2168 source, String dungeonId) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> definition.setJoinConditions(List.of()));
    }

    private int listJoinConditionsCommand(class_2168 source, String dungeonId) {
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            source.method_9213(ModTexts.tr("dungeon.not_found", dungeonId));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("join conditions " + dungeonId + ": "
                + optional.get().joinConditions().stream().map(this::describeJoinConditionForList).toList()), false);
        return 1;
    }

    private int addJoinScoreboardConditionCommand(
            class_2168 source,
            String dungeonId,
            String objective,
            String comparisonName,
            int value,
            String failureMessage
    ) {
        // Parsed before the update, so an unknown comparison name throws IllegalArgumentException
        // before any definition is touched.
        DungeonScoreboardComparison comparison = DungeonScoreboardComparison.valueOf(comparisonName.toUpperCase(Locale.ROOT));
        return this.updateDungeonDefinition(source, dungeonId, definition -> {
            // Appends to a copy instead of the returned list. This way the call does not depend on
            // that list being mutable, since clearing passes List.of().
            List<DungeonJoinConditionDefinition> conditions = new ArrayList<>(definition.joinConditions());
            conditions.add(DungeonJoinConditionDefinition.scoreboardCompare(objective, comparison, value, failureMessage));
            definition.setJoinConditions(conditions);
        });
    }

    private int addJoinInventoryEmptyConditionCommand(class_2168 source, String dungeonId, String failureMessage) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> {
            // Copies the list for the same reason as the scoreboard condition.
            List<DungeonJoinConditionDefinition> conditions = new ArrayList<>(definition.joinConditions());
            conditions.add(DungeonJoinConditionDefinition.inventoryEmpty(failureMessage));
            definition.setJoinConditions(conditions);
        });
    }

    private int reloadCommand(class_2168 source) {
        // Reload comes first, then sessions and NPC bindings are refreshed against the reloaded
        // definitions.
        this.registry.reload(source.method_9211().method_34864());
        this.refreshActiveDungeons(source.method_9211());
        this.refreshJoinNpcBindings();
        source.method_9226(() -> ModTexts.tr("dungeon.reloaded"), true);
        return 1;
    }

    private int setEntryCommand(class_2168 source, String dungeonId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        // The position is read inside the update, when the player's location is taken.
        return this.updateDungeonDefinition(source, dungeonId, definition -> definition.setEntry(this.currentPosition(player)));
    }

    private int setExitCommand(class_2168 source, String dungeonId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        return this.updateDungeonDefinition(source, dungeonId, definition -> definition.setExit(this.currentPosition(player)));
    }

    private int setWorldHereCommand(class_2168 source, String dungeonId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        return this.setWorldCommand(source, dungeonId, player.method_51469().method_27983().method_29177().toString());
    }

    private int setWorldCommand(class_2168 source, String dungeonId, String worldId) {
        // Refuses a world id this server cannot resolve, so a dungeon is never pointed at a
        // missing level.
        if (this.resolveLevel(source.method_9211(), worldId) == null) {
            source.method_9213(ModTexts.tr("dungeon.world_missing", worldId));
            return 0;
        }
        return this.updateDungeonDefinition(source, dungeonId, definition -> definition.setWorld(worldId));
    }

    /**
     * Rebuilds heals from scratch. The dungeon-level count is zeroed and the total is dealt
     * round-robin over the EXPLORE areas in list order. For example, count 5 over two explore
     * areas gives 3 and 2. With no explore areas every heal is dropped. A count of zero or less
     * leaves them all at 0.
     */
    private int setHealCountCommand(class_2168 source, String dungeonId, int count) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> {
            definition.setHealCount(0);
            List<DungeonAreaDefinition> exploreAreas = definition.areas().stream()
                    .filter(area -> area.type() == DungeonAreaType.EXPLORE)
                    .toList();
            for (DungeonAreaDefinition area : exploreAreas) {
                area.setHealCount(0);
            }
            if (exploreAreas.isEmpty()) {
                return;
            }
            for (int index = 0; index < count; index++) {
                DungeonAreaDefinition area = exploreAreas.get(index % exploreAreas.size());
                area.setHealCount(area.healCount() + 1);
            }
        });
    }

    private int setStoreInventoryOnJoinCommand(class_2168 source, String dungeonId, boolean enabled) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> definition.setStoreInventoryOnJoin(enabled));
    }

    private int setBoundsPos1Command(class_2168 source, String dungeonId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        // Passes 1 or 2 to choose which corner of the selection is armed.
        this.armSelection(player, SelectionKind.DUNGEON_BOUNDS, dungeonId, null, 1);
        source.method_9226(() -> ModTexts.tr("selection.dungeon_pos1", dungeonId), false);
        return 1;
    }

    private int setBoundsPos2Command(class_2168 source, String dungeonId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        this.armSelection(player, SelectionKind.DUNGEON_BOUNDS, dungeonId, null, 2);
        source.method_9226(() -> ModTexts.tr("selection.dungeon_pos2", dungeonId), false);
        return 1;
    }

    private int createAreaCommand(class_2168 source, String dungeonId, String areaId, String typeName) {
        // An unknown type name throws here, before the update runs.
        DungeonAreaType type = DungeonAreaType.valueOf(typeName.toUpperCase(Locale.ROOT));
        return this.updateDungeonDefinition(source, dungeonId, definition -> {
            // Re-creating an area with an existing id replaces it with a fresh definition. That
            // drops its spawn, bounds and heals and moves it to the end of the list. Gates
            // referring to the id are left as they are.
            definition.areas().removeIf(area -> area.id().equals(areaId));
            definition.areas().add(DungeonAreaDefinition.create(areaId, type));
        });
    }

    private int setAreaSpawnCommand(class_2168 source, String dungeonId, String areaId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        // An unknown area id throws inside the update, and nothing is changed.
        return this.updateDungeonDefinition(source, dungeonId, definition -> this.findAreaOrThrow(definition, areaId).setSpawn(this.currentPosition(player)));
    }

    private int setAreaBoundsPos1Command(class_2168 source, String dungeonId, String areaId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        this.armSelection(player, SelectionKind.AREA_BOUNDS, dungeonId, areaId, 1);
        source.method_9226(() -> ModTexts.tr("selection.area_pos1", areaId), false);
        return 1;
    }

    private int setAreaBoundsPos2Command(class_2168 source, String dungeonId, String areaId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        this.armSelection(player, SelectionKind.AREA_BOUNDS, dungeonId, areaId, 2);
        source.method_9226(() -> ModTexts.tr("selection.area_pos2", areaId), false);
        return 1;
    }

    private int listAreasCommand(class_2168 source, String dungeonId) {
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            source.method_9213(ModTexts.tr("dungeon.not_found", dungeonId));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("areas " + dungeonId + ": "
                + optional.get().areas().stream().map(area -> area.id() + "(" + area.type() + ")").toList()), false);
        return 1;
    }

    private int createGateCommand(class_2168 source, String dungeonId, String gateId, String fromAreaId, String toAreaId) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> {
            // Both endpoint areas must exist. A missing one throws before the old gate with this
            // id is removed.
            this.findAreaOrThrow(definition, fromAreaId);
            this.findAreaOrThrow(definition, toAreaId);
            // Re-creating a gate with an existing id replaces it, discarding its conditions.
            definition.gates().removeIf(gate -> gate.id().equals(gateId));
            definition.gates().add(DungeonGateDefinition.create(gateId, fromAreaId, toAreaId));
        });
    }

    private int deleteGateCommand(class_2168 source, String dungeonId, String gateId) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> definition.gates().removeIf(gate -> gate.id().equals(gateId)));
    }

    private int setGateBoundsPos1Command(class_2168 source, String dungeonId, String gateId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        this.armSelection(player, SelectionKind.GATE_BOUNDS, dungeonId, gateId, 1);
        source.method_9226(() -> ModTexts.tr("selection.gate_pos1", gateId), false);
        return 1;
    }

    private int setGateBoundsPos2Command(class_2168 source, String dungeonId, String gateId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        this.armSelection(player, SelectionKind.GATE_BOUNDS, dungeonId, gateId, 2);
        source.method_9226(() -> ModTexts.tr("selection.gate_pos2", gateId), false);
        return 1;
    }

    private int clearGateConditionsCommand(class_2168 source, String dungeonId, String gateId) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> this.findGateOrThrow(definition, gateId).setConditions(List.of()));
    }

    private int addGateTrainerConditionCommand(class_2168 source, String dungeonId, String gateId, String trainerId) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> {
            // The trainer must exist before a defeat condition can refer to it.
            this.findTrainerOrThrow(definition, trainerId);
            this.appendGateCondition(this.findGateOrThrow(definition, gateId), DungeonGateConditionDefinition.defeatTrainer(trainerId));
        });
    }

    private int addGateRoleConditionCommand(class_2168 source, String dungeonId, String gateId, String roleName) {
        // An unknown role name throws before the update runs.
        DungeonTrainerRole role = DungeonTrainerRole.valueOf(roleName.toUpperCase(Locale.ROOT));
        return this.updateDungeonDefinition(source, dungeonId, definition -> this.appendGateCondition(this.findGateOrThrow(definition, gateId), DungeonGateConditionDefinition.defeatRole(role)));
    }

    private int addGateCountConditionCommand(class_2168 source, String dungeonId, String gateId, int count) {
        // The count is stored as given, without a range check.
        return this.updateDungeonDefinition(source, dungeonId, definition -> this.appendGateCondition(this.findGateOrThrow(definition, gateId), DungeonGateConditionDefinition.defeatTrainersCount(count)));
    }

    private int addGateFlagConditionCommand(class_2168 source, String dungeonId, String gateId, String flag) {
        return this.updateDungeonDefinition(source, dungeonId, definition -> this.appendGateCondition(this.findGateOrThrow(definition, gateId), DungeonGateConditionDefinition.hasFlag(flag)));
    }

    private int listGatesCommand(class_2168 source, String dungeonId) {
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            source.method_9213(ModTexts.tr("dungeon.not_found", dungeonId));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("gates " + dungeonId + ": "
                + optional.get().gates().stream().map(gate -> gate.id() + "(" + gate.fromAreaId() + "->" + gate.toAreaId() + ", conditions=" + gate.conditions().size() + ")").toList()), false);
        return 1;
    }

    private int addCurrentPartyToPoolCommand(class_2168 source, String dungeonId, String poolTypeName, String entryId, String displayName) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        DungeonTrainerPoolType poolType = DungeonTrainerPoolType.valueOf(poolTypeName.toUpperCase(Locale.ROOT));
        // The party is captured before the update, so an empty party is refused without touching
        // the definition.
        List<DungeonPokemonDefinition> capturedParty = this.captureCurrentParty(player);
        if (capturedParty.isEmpty()) {
            source.method_9213(ModTexts.tr("party.empty"));
            return 0;
        }
        return this.updateDungeonDefinition(source, dungeonId, definition -> {
            List<DungeonTrainerPartyDefinition> pool = this.resolvePool(definition, poolType);
            // An entry with the same id is replaced by the newly captured party.
            pool.removeIf(entry -> entry.id().equals(entryId));
            pool.add(DungeonTrainerPartyDefinition.create(entryId, displayName, capturedParty));
        });
    }

    private int removePoolEntryCommand(class_2168 source, String dungeonId, String poolTypeName, String entryId) {
        DungeonTrainerPoolType poolType = DungeonTrainerPoolType.valueOf(poolTypeName.toUpperCase(Locale.ROOT));
        return this.updateDungeonDefinition(source, dungeonId, definition -> this.resolvePool(definition, poolType).removeIf(entry -> entry.id().equals(entryId)));
    }

    private int listPoolEntriesCommand(class_2168 source, String dungeonId, String poolTypeName) {
        DungeonTrainerPoolType poolType = DungeonTrainerPoolType.valueOf(poolTypeName.toUpperCase(Locale.ROOT));
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            source.method_9213(ModTexts.tr("dungeon.not_found", dungeonId));
            return 0;
        }
        // The pool is read from the current registry copy at the time of the command.
        List<DungeonTrainerPartyDefinition> pool = this.resolvePool(optional.get(), poolType);
        source.method_9226(() -> class_2561.method_43470("pool " + dungeonId + " " + poolType.name().toLowerCase(Locale.ROOT) + ": "
                + pool.stream().map(entry -> entry.id() + "(" + entry.displayName() + ", party=" + entry.party().size() + ")").toList()), false);
        return 1;
    }

    private int createNpcCommand(class_2168 source, String dungeonId, String trainerId, String roleName, String triggerName) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        DungeonTrainerRole role = DungeonTrainerRole.valueOf(roleName.toUpperCase(Locale.ROOT));
        // Mob candidates cannot be placed as single NPCs here and must be created through slots
        // instead.
        if (role == DungeonTrainerRole.MOB_CANDIDATE) {
            source.method_9213(ModTexts.tr("npc.slot_create_required"));
            return 0;
        }
        DungeonEncounterTriggerType trigger = DungeonEncounterTriggerType.valueOf(triggerName.toUpperCase(Locale.ROOT));
        return this.updateDungeonDefinition(source, dungeonId, definition -> {
            definition.trainers().removeIf(trainer -> trainer.id().equals(trainerId));
            // The trainer id also serves as the display name. An existing trainer with this id is
            // replaced, and it is placed at the player's current position.
            definition.trainers().add(DungeonTrainerDefinition.create(trainerId, trainerId, role, trigger, this.currentPosition(player)));
        });
    }

    private int createExploreSlotCommand(class_2168 source, String dungeonId, String areaId, String slotId, String triggerName) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        // valueOf throws IllegalArgumentException for an unknown trigger name, and this happens
        // before updateDungeonDefinition's try block, so it is not reported as
        // dungeon.save_failed. Locale.ROOT keeps the upper-casing independent of the server's
        // default locale.
        DungeonEncounterTriggerType trigger = DungeonEncounterTriggerType.valueOf(triggerName.toUpperCase(Locale.ROOT));
        return updateDungeonDefinition(source, dungeonId, definition -> {
            DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
            if (area.type() != DungeonAreaType.EXPLORE) {
                throw new IllegalArgumentException("Explore slots can only be created in EXPLORE areas.");
            }
            // A slot with the same id is removed first, so re-running the command replaces that
            // slot instead of adding a duplicate. The new slot goes to the end of the list, so its
            // order changes. Slots with a null id are never removed here.
            area.exploreSlots().removeIf(existingSlot -> existingSlot.id() != null && existingSlot.id().equals(slotId));
            DungeonExploreSlotDefinition slot = new DungeonExploreSlotDefinition();
            slot.setId(slotId);
            slot.setDisplayName(slotId);
            slot.setTrigger(trigger);
            slot.setPosition(currentPosition(player));
            area.exploreSlots().add(slot);
        });
    }

    private int listNpcCommand(class_2168 source, String dungeonId) {
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            source.method_9213(ModTexts.tr("dungeon.not_found", dungeonId));
            return 0;
        }
        DungeonDefinition definition = optional.get();
        List<String> entries = new ArrayList<>();
        for (DungeonTrainerDefinition trainer : definition.trainers()) {
            entries.add("trainer:" + trainer.id() + "(" + trainer.role() + ", area=" + trainer.areaId() + ")");
        }
        for (DungeonAreaDefinition area : definition.areas()) {
            for (DungeonExploreSlotDefinition slot : area.exploreSlots()) {
                entries.add("slot:" + slot.id() + "(EXPLORE, area=" + area.id() + ")");
            }
        }
        // The join entry is listed only when a non-blank entity UUID is stored.
        if (definition.joinNpc().entityUuid() != null && !definition.joinNpc().entityUuid().isBlank()) {
            entries.add("join:" + definition.joinNpc().entityUuid());
        }
        source.method_9226(() -> ModTexts.tr("npc.list", dungeonId, entries.toString()), false);
        return 1;
    }

    private int setNpcPositionCommand(class_2168 source, String dungeonId, String trainerId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            source.method_9213(ModTexts.tr("dungeon.not_found", dungeonId));
            return 0;
        }
        // The id may name either a fixed trainer or an explore slot. Placement is armed only if
        // one of them exists.
        if (findTrainer(optional.get(), trainerId) == null && findExploreSlot(optional.get(), trainerId) == null) {
            source.method_9213(ModTexts.tr("npc.not_found", trainerId));
            return 0;
        }
        // Replaces any earlier pending placement for this player. The flag is true whenever the id
        // matches an explore slot, even if a trainer with the same id also exists.
        this.pendingNpcPlacements.put(player.method_5667(), new NpcPlacementRequest(player.method_5667(), dungeonId, trainerId, findExploreSlot(optional.get(), trainerId) != null));
        source.method_9226(() -> ModTexts.tr("npc.placement_started", trainerId), false);
        return 1;
    }

    private int setNpcAreaCommand(class_2168 source, String dungeonId, String trainerId, String areaId) {
        return updateDungeonDefinition(source, dungeonId, definition -> {
            findAreaOrThrow(definition, areaId);
            DungeonTrainerDefinition trainer = findTrainer(definition, trainerId);
            if (trainer == null) {
                // Explore slots are refused here, because a slot's area is the area whose slot
                // list contains it.
                throw new IllegalArgumentException("Only fixed trainers can change area with this command.");
            }
            trainer.setAreaId(areaId);
        });
    }

    /**
     * A trainer id takes priority over an explore slot with the same id. If neither exists,
     * findExploreSlotOrThrow fails the edit.
     */
    private int setNpcVisionVisibleCommand(class_2168 source, String dungeonId, String trainerId, boolean enabled) {
        return updateDungeonDefinition(source, dungeonId, definition -> {
            DungeonTrainerDefinition trainer = findTrainer(definition, trainerId);
            if (trainer != null) {
                trainer.setVisionVisible(enabled);
                return;
            }
            DungeonExploreSlotDefinition slot = findExploreSlotOrThrow(definition, trainerId);
            slot.setVisionVisible(enabled);
        });
    }

    private int addNpcRotationYawCommand(class_2168 source, String dungeonId, String trainerId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        return updateDungeonDefinition(source, dungeonId, definition -> {
            DungeonTrainerDefinition trainer = findTrainer(definition, trainerId);
            if (trainer != null) {
                // The current facing is appended to a copy of the list, and the explicit yaw list
                // is emptied. After this, the rotation is defined only by directions.
                List<String> directions = new ArrayList<>(trainer.rotationDirections());
                directions.add(DungeonFacing.fromYaw(player.method_36454()).name());
                trainer.setRotationDirections(directions);
                trainer.setRotationYaws(List.of());
                return;
            }
            DungeonExploreSlotDefinition slot = findExploreSlotOrThrow(definition, trainerId);
            List<String> directions = new ArrayList<>(slot.rotationDirections());
            directions.add(DungeonFacing.fromYaw(player.method_36454()).name());
            slot.setRotationDirections(directions);
            slot.setRotationYaws(List.of());
        });
    }

    private int clearNpcRotationCommand(class_2168 source, String dungeonId, String trainerId) {
        return updateDungeonDefinition(source, dungeonId, definition -> {
            DungeonTrainerDefinition trainer = findTrainer(definition, trainerId);
            if (trainer != null) {
                trainer.setRotationDirections(List.of());
                trainer.setRotationYaws(List.of());
                // Clearing also resets the interval to 0 together with both lists.
                trainer.setRotationIntervalTicks(0);
                return;
            }
            DungeonExploreSlotDefinition slot = findExploreSlotOrThrow(definition, trainerId);
            slot.setRotationDirections(List.of());
            slot.setRotationYaws(List.of());
            slot.setRotationIntervalTicks(0);
        });
    }

    private int setNpcRotationIntervalCommand(class_2168 source, String dungeonId, String trainerId, int ticks) {
        return updateDungeonDefinition(source, dungeonId, definition -> {
            DungeonTrainerDefinition trainer = findTrainer(definition, trainerId);
            if (trainer != null) {
                // The tick count is stored as given, with no range check here.
                trainer.setRotationIntervalTicks(ticks);
                return;
            }
            DungeonExploreSlotDefinition slot = findExploreSlotOrThrow(definition, trainerId);
            slot.setRotationIntervalTicks(ticks);
        });
    }

    private int npcRotationStatusCommand(class_2168 source, String dungeonId, String trainerId) {
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            source.method_9213(ModTexts.tr("dungeon.not_found", dungeonId));
            return 0;
        }
        DungeonTrainerDefinition trainer = findTrainer(optional.get(), trainerId);
        DungeonExploreSlotDefinition slot = trainer == null ? findExploreSlot(optional.get(), trainerId) : null;
        if (trainer == null && slot == null) {
            source.method_9213(ModTexts.tr("npc.not_found", trainerId));
            return 0;
        }
        class_3222 player = source.method_44023();
        DungeonSession session = player != null ? this.sessionsByPlayer.get(player.method_5667()) : null;
        ActiveDungeonInstance instance = this.activeDungeonInstances.get(dungeonId);
        // A slot has no trainer definition of its own, so a trainer view is built from it to
        // report the same fields.
        DungeonTrainerDefinition statusTrainer = trainer != null ? trainer : materializeSlotTrainer(optional.get(), slot);
        // The live yaw is shown only when the caller's own session is in this dungeon. Otherwise
        // the configured visionYaw is reported.
        float currentYaw = session != null && session.definition().id().equals(dungeonId)
                ? currentVisionYaw(dungeonId, statusTrainer)
                : statusTrainer.visionYaw();
        // The index defaults to 0 and the next tick to -1 when there is no active instance or no
        // entry for this id. Both maps are keyed by the trainer or slot id.
        int currentIndex = instance != null
                ? instance.rotationIndexes().getOrDefault(trainerId, 0)
                : 0;
        long nextTick = instance != null
                ? instance.nextRotationTicks().getOrDefault(trainerId, -1L)
                : -1L;
        source.method_9226(() -> class_2561.method_43470("rotation status trainer=" + trainerId
                + " facing=" + statusTrainer.facing()
                + " interval=" + statusTrainer.rotationIntervalTicks()
                + " directions=" + statusTrainer.rotationDirections()
                + " yaws=" + statusTrainer.resolvedRotationYaws()
                + " index=" + currentIndex
                + " currentYaw=" + currentYaw
                + " nextTick=" + nextTick
                + " now=" + this.tickCounter), false);
        return 1;
    }

    private int debugVisionCommand(class_2168 source, String dungeonId, String trainerId, long durationTicks) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        // The expiry is an absolute tick. For example, with tickCounter at 1000 and a duration of
        // 200, the request expires at 1200. Each player has at most one request, and a new request
        // replaces the old one. The dungeon and trainer ids are not validated here.
        this.visionDebugRequests.put(player.method_5667(), new VisionDebugRequest(
                player.method_5667(),
                dungeonId,
                trainerId,
                this.tickCounter + durationTicks
        ));
        player.method_43496(ModTexts.tr("vision_debug.enabled", dungeonId, trainerId));
        return 1;
    }

    private int createInstantTestDungeonCommand(class_2168 source, String requestedId) {
        return createInstantDungeonCommand(source, requestedId, InstantDungeonTemplateKind.STANDARD);
    }

    private int createInstantBossTestDungeonCommand(class_2168 source, String requestedId) {
        return createInstantDungeonCommand(source, requestedId, InstantDungeonTemplateKind.COBBLEMON_BOSS);
    }

    private int createInstantLabTestDungeonCommand(class_2168 source, String requestedId) {
        return createInstantDungeonCommand(source, requestedId, InstantDungeonTemplateKind.LABORATORY);
    }

    private int createInstantDungeonCommand(class_2168 source, String requestedId, InstantDungeonTemplateKind templateKind) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        // A null or blank requested id falls back to a generated one. An explicit id that already
        // exists is refused rather than overwritten.
        String dungeonId = requestedId != null && !requestedId.isBlank()
                ? requestedId
                : nextInstantTestId(templateKind.idPrefix());
        if (this.registry.get(dungeonId).isPresent()) {
            source.method_9213(ModTexts.tr("dungeon.already_exists", dungeonId));
            return 0;
        }
        try {
            class_2338 floorOrigin = player.method_24515().method_10074().method_10069(0, 0, 4);
            DungeonDefinition definition;
            if (templateKind == InstantDungeonTemplateKind.LABORATORY) {
                definition = LaboratoryDungeonTemplate.createDefinition(dungeonId, player.method_51469(), floorOrigin);
                LaboratoryDungeonTemplate.placeStructure(player.method_51469(), floorOrigin);
            } else {
                definition = templateKind == InstantDungeonTemplateKind.COBBLEMON_BOSS
                        ? InstantTestDungeonTemplate.createCobblemonBossDefinition(dungeonId, player.method_51469(), floorOrigin)
                        : InstantTestDungeonTemplate.createDefinition(dungeonId, player.method_51469(), floorOrigin);
                InstantTestDungeonTemplate.placeStructure(player.method_51469(), floorOrigin);
            }
            // Order matters here. The old join NPC is removed before the new one is spawned, and
            // the new entity's UUID is stored on the definition before it is saved, so the saved
            // definition points at the entity just added. Anything thrown after placeStructure
            // leaves the placed blocks in the world while the definition is not saved.
            removeExistingJoinNpc(player.field_13995, definition);
            class_1297 npc = createJoinNpc(player.method_51469(), definition, definition.joinNpc().position());
            player.method_51469().method_8649(npc);
            definition.joinNpc().setEntityUuid(npc.method_5667().toString());
            this.registry.save(definition);
            // An instant dungeon refreshes every active dungeon, while updateDungeonDefinition
            // refreshes only the edited id.
            refreshActiveDungeons(player.field_13995);
            refreshJoinNpcBindings();
            source.method_9226(() -> ModTexts.tr(templateKind.createdMessageKey(), dungeonId), true);
            return 1;
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error(
                    "Failed to create instant {} dungeon {}",
                    templateKind.name().toLowerCase(Locale.ROOT),
                    dungeonId,
                    exception
            );
            source.method_9213(ModTexts.tr("dungeon.save_failed", exception.getMessage()));
            return 0;
        }
    }

    /**
     * Returns the first unused index from 1 to 9999, so gaps are reused. For example, with
     * instant_test_1 and instant_test_3 taken, the result is instant_test_2.
     */
    private String nextInstantTestId(String prefix) {
        Set<String> existingIds = this.registry.all().stream()
                .map(DungeonDefinition::id)
                .collect(Collectors.toSet());
        for (int index = 1; index < 10_000; index++) {
            String candidate = prefix + index;
            if (!existingIds.contains(candidate)) {
                return candidate;
            }
        }
        // Used only when all 9999 indexes are taken. This time-based id is not checked against
        // existing ids.
        return prefix + System.currentTimeMillis();
    }

    private int spawnJoinNpcCommand(class_2168 source, String dungeonId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        return updateDungeonDefinition(source, dungeonId, definition -> {
            removeExistingJoinNpc(player.field_13995, definition);
            // The stored position is the resolved ground position, not the raw player position. It
            // is saved together with the new entity UUID.
            DungeonPosition position = resolveJoinNpcGroundPosition(player.method_51469(), currentPosition(player));
            class_1297 npc = createJoinNpc(player.method_51469(), definition, position);
            player.method_51469().method_8649(npc);
            definition.joinNpc().setEntityUuid(npc.method_5667().toString());
            definition.joinNpc().setPosition(position);
        });
    }

    private int removeJoinNpcCommand(class_2168 source, String dungeonId) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        return updateDungeonDefinition(source, dungeonId, definition -> {
            removeExistingJoinNpc(player.field_13995, definition);
            // Only the UUID is cleared. The stored join NPC position is kept.
            definition.joinNpc().setEntityUuid(null);
        });
    }

    /**
     * Every definition edit runs the same steps: load or create the editable definition, apply the
     * editor, save, refresh only this dungeon's active instance, then rebind join NPCs. Any
     * exception from the editor, including the IllegalArgumentException checks inside the edit
     * lambdas, skips the save and is shown to the source as dungeon.save_failed with its message.
     */
    private int updateDungeonDefinition(class_2168 source, String dungeonId, Consumer<DungeonDefinition> editor) {
        class_3222 player = source.method_44023();
        if (player == null) {
            return 0;
        }
        try {
            DungeonDefinition definition = this.registry.getOrCreateEditable(dungeonId, player.method_51469().method_27983().method_29177().toString());
            editor.accept(definition);
            this.registry.save(definition);
            refreshActiveDungeon(player.field_13995, dungeonId);
            refreshJoinNpcBindings();
            source.method_9226(() -> ModTexts.tr("dungeon.saved", dungeonId), true);
            return 1;
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to edit dungeon definition {}", dungeonId, exception);
            source.method_9213(ModTexts.tr("dungeon.save_failed", exception.getMessage()));
            return 0;
        }
    }

    private void armSelection(class_3222 player, SelectionKind kind, String dungeonId, String targetId, int positionIndex) {
        this.pendingSelections.put(player.method_5667(), new SelectionRequest(kind, dungeonId, targetId, positionIndex));
    }

    private class_1269 onAttackBlock(class_1657 player, class_1937 world, class_1268 hand, class_2338 pos, class_2350 direction) {
        if (!(player instanceof class_3222 serverPlayer) || world.method_8608() || hand != class_1268.field_5808) {
            return class_1269.field_5811;
        }
        // Edit mode takes precedence over any armed selection, and that selection stays armed
        // while edit mode is active.
        EditModeSession editModeSession = this.editModeSessions.get(serverPlayer.method_5667());
        if (editModeSession != null) {
            return handleEditModeAttackBlock(serverPlayer, editModeSession, pos);
        }
        // The selection is one-shot. It is removed on the first qualifying block hit, even before
        // handleBlockSelection runs.
        SelectionRequest request = this.pendingSelections.remove(serverPlayer.method_5667());
        if (request == null) {
            return class_1269.field_5811;
        }
        handleBlockSelection(serverPlayer, request, pos);
        return class_1269.field_5812;
    }

    private class_1269 onUseBlock(class_1657 player, class_1937 world, class_1268 hand, class_3965 hitResult) {
        if (!(player instanceof class_3222 serverPlayer) || world.method_8608() || hand != class_1268.field_5808) {
            return class_1269.field_5811;
        }
        EditModeSession editModeSession = this.editModeSessions.get(serverPlayer.method_5667());
        if (editModeSession != null) {
            return handleEditModeUseBlock(serverPlayer, editModeSession, hitResult.method_17777());
        }
        NpcPlacementRequest request = this.pendingNpcPlacements.get(serverPlayer.method_5667());
        if (request == null) {
            return class_1269.field_5811;
        }
        if (!serverPlayer.method_5998(hand).method_31574(Cobblemondungeon.DUNGEON_RELIC)) {
            serverPlayer.method_43496(ModTexts.tr("npc.hold_relic"));
            return class_1269.field_5814;
        }
        // The request is removed only after applyNpcPlacement returns. A missing relic, or an
        // exception during placement, leaves it pending so the player can try again.
        applyNpcPlacement(serverPlayer, request, hitResult.method_17777());
        this.pendingNpcPlacements.remove(serverPlayer.method_5667());
        return class_1269.field_5812;
    }

    private class_1271<class_1799> onUseItem(class_1657 player, class_1937 world, class_1268 hand) {
        // The stack is read before the guard so that the early returns can hand the same stack
        // back.
        class_1799 stack = player.method_5998(hand);
        if (!(player instanceof class_3222 serverPlayer) || world.method_8608() || hand != class_1268.field_5808) {
            return class_1271.method_22430(stack);
        }
        // The manager and builder items are checked before edit-mode tools, so they still open
        // their menus while the player is in edit mode.
        if (stack.method_31574(Cobblemondungeon.DUNGEON_MANAGER)) {
            class_2168 source = serverPlayer.method_5671();
            if (!canUseStaffCommand(source, COMMAND_MANAGE_PERMISSION)) {
                serverPlayer.method_43496(class_2561.method_43470("You do not have permission to manage dungeons."));
                return class_1271.method_22431(stack);
            }
            openManagementMenu(serverPlayer, 0);
            return class_1271.method_22427(stack);
        }
        if (stack.method_31574(Cobblemondungeon.DUNGEON_BUILDER)) {
            class_2168 source = serverPlayer.method_5671();
            if (!canUseStaffCommand(source, COMMAND_MANAGE_PERMISSION)) {
                serverPlayer.method_43496(ModTexts.tr("builder.no_permission"));
                return class_1271.method_22431(stack);
            }
            openDungeonBuilder(serverPlayer);
            return class_1271.method_22427(stack);
        }
        EditModeSession session = this.editModeSessions.get(serverPlayer.method_5667());
        if (session == null) {
            return class_1271.method_22430(stack);
        }
        EditToolUse tool = editTool(stack);
        if (tool == null) {
            return class_1271.method_22430(stack);
        }
        class_1269 result = handleEditModeItemAction(serverPlayer, session, tool);
        return result.method_23665() ? class_1271.method_22427(stack) : class_1271.method_22430(stack);
    }

    private void openDungeonBuilder(class_3222 player) {
        // The permission is checked again here, so this method refuses on its own, whoever calls
        // it. The selected dungeon id is null when none has been chosen.
        if (!canUseStaffCommand(player.method_5671(), COMMAND_MANAGE_PERMISSION)) {
            player.method_43496(ModTexts.tr("builder.no_permission"));
            return;
        }
        sendDungeonBuilderState(player, this.builderSelectedDungeonIds.get(player.method_5667()));
    }

    /**
     * Every builder action needs the manage permission. Unknown actions are ignored without
     * sending any state back.
     */
    private void handleDungeonBuilderActionInternal(class_3222 player, DungeonBuilderActionPayload payload) {
        if (!canUseStaffCommand(player.method_5671(), COMMAND_MANAGE_PERMISSION)) {
            player.method_43496(ModTexts.tr("builder.no_permission"));
            return;
        }
        switch (payload.action()) {
            case REFRESH -> {
                rememberBuilderSelection(player, payload.dungeonId());
                sendDungeonBuilderState(player, payload.dungeonId());
            }
            case CREATE_DRAFT -> {
                String createdId = createDraftFromMenu(player);
                if (createdId != null) {
                    builderSelectedDungeonIds.put(player.method_5667(), createdId);
                }
                // createdId may be null. State is still sent, and selection then falls back to the
                // remembered or first dungeon.
                sendDungeonBuilderState(player, createdId);
            }
            case START_NEXT_STEP -> startNextDungeonBuilderStep(player, payload.dungeonId());
            default -> {
            }
        }
    }

    /**
     * The step is recomputed from the stored definition, so the client cannot choose which step
     * runs.
     */
    private void startNextDungeonBuilderStep(class_3222 player, String dungeonId) {
        if (!rememberBuilderSelection(player, dungeonId)) {
            sendDungeonBuilderState(player, null);
            return;
        }
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            sendDungeonBuilderState(player, dungeonId);
            return;
        }
        DungeonBuilderStep step = nextDungeonBuilderStep(definition, validateDefinition(definition));
        switch (step) {
            case CREATE_AREA -> {
                updateDungeonDefinition(player.method_5671(), dungeonId, this::initializeDraftFlow);
                player.method_43496(ModTexts.tr("builder.layout_created"));
                sendDungeonBuilderState(player, dungeonId);
            }
            case CONFIGURE_PARTIES -> {
                DungeonTrainerPoolType poolType = nextBuilderRequiredPool(definition);
                if (poolType != null) {
                    addCurrentPartyToPoolFromEditor(player, dungeonId, poolType);
                }
                sendDungeonBuilderState(player, dungeonId);
            }
            case FIX_VALIDATION -> {
                reportBuilderValidation(player, definition);
                sendDungeonBuilderState(player, dungeonId);
            }
            case TEST_PLAY -> {
                // Edit mode is ended before joining. If the join fails, the builder screen is sent
                // again so the player is not left without a menu.
                stopEditMode(player, false);
                if (!this.join(player, dungeonId)) {
                    sendDungeonBuilderState(player, dungeonId);
                }
            }
            case READY_TO_PUBLISH -> sendDungeonBuilderState(player, dungeonId);
            // All in-world steps land here, including SET_EXIT and PLACE_JOIN_NPC, which have no
            // target.
            default -> startDungeonBuilderWorldStep(player, dungeonId, definition, step);
        }
    }

    private void startDungeonBuilderWorldStep(class_3222 player, String dungeonId, DungeonDefinition definition, DungeonBuilderStep step) {
        String targetId = switch (step) {
            case SET_START -> idOf(firstBuilderStartArea(definition));
            case SET_AREA_BOUNDS -> idOf(firstBuilderAreaMissingBounds(definition));
            case SET_AREA_SPAWN -> idOf(firstBuilderSecondaryAreaMissingSpawn(definition));
            case ADD_TRAINERS -> idOf(firstBuilderExploreAreaNeedingTrainers(definition));
            case PLACE_TRAINER -> idOf(firstBuilderTrainerMissingPosition(definition));
            case SET_GATE_BOUNDS -> idOf(firstBuilderGateMissingBounds(definition));
            default -> null;
        };
        // SET_EXIT and PLACE_JOIN_NPC need no target, so a null targetId is fine for them. For the
        // listed steps, a missing target means the definition no longer has anything to edit, so
        // only the state is refreshed.
        boolean needsTarget = step == DungeonBuilderStep.SET_START
                || step == DungeonBuilderStep.SET_AREA_BOUNDS
                || step == DungeonBuilderStep.SET_AREA_SPAWN
                || step == DungeonBuilderStep.ADD_TRAINERS
                || step == DungeonBuilderStep.PLACE_TRAINER
                || step == DungeonBuilderStep.SET_GATE_BOUNDS;
        if (needsTarget && (targetId == null || targetId.isBlank())) {
            sendDungeonBuilderState(player, dungeonId);
            return;
        }
        if (!startDungeonBuilderWorldEditMode(player, dungeonId, step, targetId)) {
            sendDungeonBuilderState(player, dungeonId);
        }
    }

    /**
     * Any current session is stopped before the snapshot is taken. Without this, put() would
     * replace an existing session and drop its savedInventory.
     */
    private boolean startDungeonBuilderWorldEditMode(class_3222 player, String dungeonId, DungeonBuilderStep step, String targetId) {
        if (registry.get(dungeonId).isEmpty()) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return false;
        }
        stopEditMode(player, false);
        List<class_1799> savedInventory = snapshotInventory(player);
        // LinkedHashMap keeps pending range drafts in insertion order. The area id starts null;
        // withAreaId sets it later.
        editModeSessions.put(player.method_5667(), new EditModeSession(dungeonId, savedInventory, new LinkedHashMap<>(), null));
        player.method_31548().method_5448();
        installDungeonBuilderStepTools(player, dungeonId, step, targetId);
        player.method_31548().method_5431();
        player.method_43496(ModTexts.tr("builder.world_mode_started"));
        // The hint key comes from the enum name in lower case. SET_AREA_BOUNDS becomes
        // "builder.world_hint.set_area_bounds", so renaming a step needs a matching text key.
        // Locale.ROOT keeps the case mapping independent of the server locale.
        player.method_43496(ModTexts.tr("builder.world_hint." + step.name().toLowerCase(Locale.ROOT)));
        return true;
    }

    /**
     * RETURN_TO_BUILDER is always added last. Range steps add SAVE_RANGES after their selection
     * tool. Steps with no case here get only the return tool.
     */
    private void installDungeonBuilderStepTools(class_3222 player, String dungeonId, DungeonBuilderStep step, String targetId) {
        List<EditTool> tools = new ArrayList<>();
        switch (step) {
            case SET_START -> tools.add(new EditTool(
                    EditToolKind.AREA_SPAWN,
                    targetId,
                    class_1802.field_8839,
                    "開始地点を置く: " + targetId,
                    "最初のエリアの到着地点にしたいブロックを右クリックします。"
            ));
            case SET_AREA_BOUNDS -> {
                tools.add(new EditTool(
                        EditToolKind.AREA_BOUNDS,
                        targetId,
                        class_1802.field_8771,
                        "エリア範囲を選ぶ: " + targetId,
                        "左クリックで1点目、右クリックで2点目を選びます。"
                ));
                tools.add(new EditTool(
                        EditToolKind.SAVE_RANGES,
                        null,
                        class_1802.field_8687,
                        "範囲を保存",
                        "空中で右クリックして選択した範囲を保存します。"
                ));
            }
            case SET_AREA_SPAWN -> tools.add(new EditTool(
                    EditToolKind.AREA_SPAWN,
                    targetId,
                    class_1802.field_8686,
                    "エリア到着地点を置く: " + targetId,
                    "到着地点にしたいブロックを右クリックします。"
            ));
            case ADD_TRAINERS -> tools.add(new EditTool(
                    EditToolKind.EXPLORE_SPAWN,
                    targetId,
                    class_1802.field_22420,
                    "探索トレーナーを置く: " + targetId,
                    "異なる場所を2回以上右クリックしてトレーナー候補を置きます。"
            ));
            case PLACE_TRAINER -> tools.add(new EditTool(
                    EditToolKind.TRAINER_POS,
                    targetId,
                    class_1802.field_8694,
                    "トレーナーを置く: " + targetId,
                    "トレーナーを配置したいブロックを右クリックします。"
            ));
            case SET_GATE_BOUNDS -> {
                tools.add(new EditTool(
                        EditToolKind.GATE_BOUNDS,
                        targetId,
                        class_1802.field_8594,
                        "ゲート範囲を選ぶ: " + targetId,
                        "左クリックで1点目、右クリックで2点目を選びます。"
                ));
                tools.add(new EditTool(
                        EditToolKind.SAVE_RANGES,
                        null,
                        class_1802.field_8687,
                        "範囲を保存",
                        "空中で右クリックして選択した範囲を保存します。"
                ));
            }
            case SET_EXIT -> tools.add(new EditTool(EditToolKind.EXIT, null, class_1802.field_8197, "出口を置く", "出口にしたいブロックを右クリックします。"));
            case PLACE_JOIN_NPC -> tools.add(new EditTool(EditToolKind.JOIN_NPC, null, class_1802.field_8575, "入場NPCを置く", "NPCを置きたいブロックを右クリックします。"));
            default -> {
            }
        }
        tools.add(new EditTool(EditToolKind.RETURN_TO_BUILDER, null, class_1802.field_8674, "ビルダーへ戻る", "空中で右クリックすると進捗を更新して戻ります。"));
        installEditTools(player, dungeonId, tools);
    }

    private void reportBuilderValidation(class_3222 player, DungeonDefinition definition) {
        DungeonValidationResult validation = validateDefinition(definition);
        if (validation.isValid()) {
            player.method_43496(ModTexts.tr("dungeon.validation_ok", definition.id()));
            return;
        }
        player.method_43496(ModTexts.tr("dungeon.validation_failed", definition.id(), validation.errors().size(), validation.warnings().size()));
        // The header reports the full counts, but at most three errors and three warnings are
        // listed.
        validation.errors().stream().limit(3).forEach(error -> player.method_43496(class_2561.method_43470("[ERROR] " + error)));
        validation.warnings().stream().limit(3).forEach(warning -> player.method_43496(class_2561.method_43470("[WARN] " + warning)));
    }

    /**
     * A null or blank id fails silently, while an unknown id sends a message. The selection is
     * stored only when the id exists.
     */
    private boolean rememberBuilderSelection(class_3222 player, String dungeonId) {
        if (dungeonId == null || dungeonId.isBlank()) {
            return false;
        }
        if (registry.get(dungeonId).isEmpty()) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return false;
        }
        builderSelectedDungeonIds.put(player.method_5667(), dungeonId);
        return true;
    }

    /**
     * Sorting by id keeps the summary order stable and decides which dungeon the first-entry
     * fallback picks.
     */
    private void sendDungeonBuilderState(class_3222 player, String preferredDungeonId) {
        List<DungeonDefinition> definitions = registry.all().stream()
                .sorted(Comparator.comparing(DungeonDefinition::id))
                .toList();
        String selectedId = resolveBuilderSelectedId(player, definitions, preferredDungeonId);
        List<DungeonBuilderStatePayload.DungeonSummary> summaries = definitions.stream()
                .map(this::createDungeonBuilderSummary)
                .toList();
        ServerPlayNetworking.send(player, new DungeonBuilderStatePayload(summaries, selectedId));
    }

    /**
     * Selection priority is the preferred id, then the remembered id, then the first id by sort
     * order, then "" when no dungeons exist. The remembered entry is removed on "" so a deleted
     * dungeon is not selected again.
     */
    private String resolveBuilderSelectedId(class_3222 player, List<DungeonDefinition> definitions, String preferredDungeonId) {
        String rememberedId = builderSelectedDungeonIds.get(player.method_5667());
        String selectedId = findBuilderDungeonId(definitions, preferredDungeonId)
                .or(() -> findBuilderDungeonId(definitions, rememberedId))
                .or(() -> definitions.stream().findFirst().map(DungeonDefinition::id))
                .orElse("");
        if (selectedId.isBlank()) {
            builderSelectedDungeonIds.remove(player.method_5667());
        } else {
            builderSelectedDungeonIds.put(player.method_5667(), selectedId);
        }
        return selectedId;
    }

    /**
     * Matches are exact, and a candidate counts only if that id is among the given definitions.
     */
    private Optional<String> findBuilderDungeonId(List<DungeonDefinition> definitions, String candidate) {
        if (candidate == null || candidate.isBlank()) {
            return Optional.empty();
        }
        return definitions.stream()
                .map(DungeonDefinition::id)
                .filter(candidate::equals)
                .findFirst();
    }

    /**
     * Validation runs once and is reused for the step. A join NPC counts as placed only with a
     * non-blank entity UUID. The party count adds up the mob, miniboss and boss pools.
     */
    private DungeonBuilderStatePayload.DungeonSummary createDungeonBuilderSummary(DungeonDefinition definition) {
        DungeonValidationResult validation = validateDefinition(definition);
        boolean hasStart = resolveJoinPosition(definition) != null;
        boolean hasJoinNpc = definition.joinNpc().entityUuid() != null && !definition.joinNpc().entityUuid().isBlank();
        int partyCount = definition.mobTrainerPool().size() + definition.minibossTrainerPool().size() + definition.bossTrainerPool().size();
        return new DungeonBuilderStatePayload.DungeonSummary(
                definition.id(),
                definition.world(),
                definition.areas().size(),
                definition.gates().size(),
                DungeonTrainerResolver.effectiveTrainers(definition).size(),
                partyCount,
                hasStart,
                definition.exit() != null,
                hasJoinNpc,
                validation.errors().size(),
                validation.warnings().size(),
                this.nextDungeonBuilderStep(definition, validation),
                builderValidationHint(validation)
        );
    }

    /**
     * The order of these checks is the builder's step order. Each check assumes the earlier ones
     * passed. For example, start spawn is only asked for once every area has bounds, and gate
     * bounds only once an exit exists. TEST_PLAY is returned only when validation has neither
     * errors nor warnings. READY_TO_PUBLISH is never returned here.
     */
    private DungeonBuilderStep nextDungeonBuilderStep(DungeonDefinition definition, DungeonValidationResult validation) {
        if (definition.areas().isEmpty()) {
            return DungeonBuilderStep.CREATE_AREA;
        }
        if (firstBuilderAreaMissingBounds(definition) != null) {
            return DungeonBuilderStep.SET_AREA_BOUNDS;
        }
        DungeonAreaDefinition startArea = firstBuilderStartArea(definition);
        if (startArea != null && startArea.spawn() == null) {
            return DungeonBuilderStep.SET_START;
        }
        if (firstBuilderSecondaryAreaMissingSpawn(definition) != null) {
            return DungeonBuilderStep.SET_AREA_SPAWN;
        }
        if (firstBuilderExploreAreaNeedingTrainers(definition) != null) {
            return DungeonBuilderStep.ADD_TRAINERS;
        }
        if (firstBuilderTrainerMissingPosition(definition) != null) {
            return DungeonBuilderStep.PLACE_TRAINER;
        }
        if (nextBuilderRequiredPool(definition) != null) {
            return DungeonBuilderStep.CONFIGURE_PARTIES;
        }
        if (definition.exit() == null) {
            return DungeonBuilderStep.SET_EXIT;
        }
        if (firstBuilderGateMissingBounds(definition) != null) {
            return DungeonBuilderStep.SET_GATE_BOUNDS;
        }
        if (definition.joinNpc().entityUuid() == null || definition.joinNpc().entityUuid().isBlank()) {
            return DungeonBuilderStep.PLACE_JOIN_NPC;
        }
        if (validation.hasErrors() || validation.hasWarnings()) {
            return DungeonBuilderStep.FIX_VALIDATION;
        }
        return DungeonBuilderStep.TEST_PLAY;
    }

    private DungeonAreaDefinition firstBuilderAreaMissingBounds(DungeonDefinition definition) {
        return definition.areas().stream()
                .filter(area -> area.bounds() == null)
                .findFirst()
                .orElse(null);
    }

    /**
     * Uses the first valid flow area, otherwise the first listed area. Returns null only when
     * there are no areas.
     */
    private DungeonAreaDefinition firstBuilderStartArea(DungeonDefinition definition) {
        DungeonAreaDefinition firstFlowArea = firstValidFlowArea(definition);
        if (firstFlowArea != null) {
            return firstFlowArea;
        }
        return definition.areas().isEmpty() ? null : definition.areas().get(0);
    }

    /**
     * The start area is excluded by id. If there is no start area, every area is considered.
     */
    private DungeonAreaDefinition firstBuilderSecondaryAreaMissingSpawn(DungeonDefinition definition) {
        DungeonAreaDefinition startArea = firstBuilderStartArea(definition);
        return definition.areas().stream()
                .filter(area -> startArea == null || !Objects.equals(area.id(), startArea.id()))
                .filter(area -> area.spawn() == null)
                .findFirst()
                .orElse(null);
    }

    /**
     * An EXPLORE area needs at least two mob-candidate trainers, which matches the "2回以上" tool
     * hint. Counting uses effective trainers, not only the trainers stored on the definition.
     */
    private DungeonAreaDefinition firstBuilderExploreAreaNeedingTrainers(DungeonDefinition definition) {
        return definition.areas().stream()
                .filter(area -> area.type() == DungeonAreaType.EXPLORE)
                .filter(area -> builderMobCandidateCount(definition, area.id()) < 2)
                .findFirst()
                .orElse(null);
    }

    private long builderMobCandidateCount(DungeonDefinition definition, String areaId) {
        return DungeonTrainerResolver.effectiveTrainers(definition).stream()
                .filter(trainer -> trainer.role().isMobCandidate())
                .filter(trainer -> Objects.equals(areaId, trainer.areaId()))
                .count();
    }

    /**
     * Only trainers stored on the definition are checked here, unlike the effective-trainer count
     * used for explore areas.
     */
    private DungeonTrainerDefinition firstBuilderTrainerMissingPosition(DungeonDefinition definition) {
        return definition.trainers().stream()
                .filter(trainer -> trainer.position() == null)
                .findFirst()
                .orElse(null);
    }

    /**
     * A gate counts as missing bounds when its trigger area is null.
     */
    private DungeonGateDefinition firstBuilderGateMissingBounds(DungeonDefinition definition) {
        return definition.gates().stream()
                .filter(gate -> gate.triggerArea() == null)
                .findFirst()
                .orElse(null);
    }

    /**
     * Pools are checked in the order MOB, MINIBOSS, BOSS, and the first one short of entries is
     * returned. The result is null when all three have enough. Trainers flagged isCobblemonBoss
     * are not counted. For example, three MINIBOSS trainers, one of them a Cobblemon boss, require
     * two miniboss pool entries.
     */
    private DungeonTrainerPoolType nextBuilderRequiredPool(DungeonDefinition definition) {
        long requiredMobPool = countRequiredMobPoolEntries(definition);
        if (!hasEnoughPoolEntries(definition.mobTrainerPool(), requiredMobPool)) {
            return DungeonTrainerPoolType.MOB;
        }
        long requiredMinibossPool = DungeonTrainerResolver.effectiveTrainers(definition).stream()
                .filter(trainer -> trainer.role() == DungeonTrainerRole.MINIBOSS && !trainer.isCobblemonBoss())
                .count();
        if (!hasEnoughPoolEntries(definition.minibossTrainerPool(), requiredMinibossPool)) {
            return DungeonTrainerPoolType.MINIBOSS;
        }
        long requiredBossPool = DungeonTrainerResolver.effectiveTrainers(definition).stream()
                .filter(trainer -> trainer.role() == DungeonTrainerRole.BOSS && !trainer.isCobblemonBoss())
                .count();
        if (!hasEnoughPoolEntries(definition.bossTrainerPool(), requiredBossPool)) {
            return DungeonTrainerPoolType.BOSS;
        }
        return null;
    }

    /**
     * Errors take precedence over warnings, and only the first message is shown. The result is an
     * empty string when there are neither.
     */
    private String builderValidationHint(DungeonValidationResult validation) {
        if (validation.hasErrors()) {
            return validation.errors().get(0);
        }
        if (validation.hasWarnings()) {
            return validation.warnings().get(0);
        }
        return "";
    }

    private String idOf(DungeonAreaDefinition area) {
        return area == null ? null : area.id();
    }

    private String idOf(DungeonGateDefinition gate) {
        return gate == null ? null : gate.id();
    }

    private String idOf(DungeonTrainerDefinition trainer) {
        return trainer == null ? null : trainer.id();
    }

    /**
     * Any exception from a save is logged and reported to the player, and the success message is
     * then skipped. Locale.ROOT keeps the lowercased kind name the same under every server locale.
     */
    private void handleBlockSelection(class_3222 player, SelectionRequest request, class_2338 clickedPos) {
        try {
            switch (request.kind()) {
                case DUNGEON_BOUNDS -> saveDungeonBoundsSelection(player, request, clickedPos);
                case AREA_BOUNDS -> saveAreaBoundsSelection(player, request, clickedPos);
                case GATE_BOUNDS -> saveGateBoundsSelection(player, request, clickedPos);
                default -> {
                }
            }
            player.method_43496(ModTexts.tr(
                    "selection.saved",
                    formatBlockPos(clickedPos),
                    request.kind().name().toLowerCase(Locale.ROOT)
            ));
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to apply selection {}", request, exception);
            player.method_43496(ModTexts.tr("selection.failed", exception.getMessage()));
        }
    }

    private void saveDungeonBoundsSelection(class_3222 player, SelectionRequest request, class_2338 clickedPos) {
        // Index 1 sets the first corner and any other index sets the second.
        if (request.positionIndex() == 1) {
            pendingBoundPos1.put(player.method_5667(), lowerCorner(clickedPos));
        } else {
            pendingBoundPos2.put(player.method_5667(), upperCorner(clickedPos));
        }
        // The update runs even when only one corner is known. In that case the lambda leaves the
        // definition unchanged.
        updateDungeonDefinition(player.method_5671(), request.dungeonId(), definition -> {
            class_243 pos1 = pendingBoundPos1.get(player.method_5667());
            class_243 pos2 = pendingBoundPos2.get(player.method_5667());
            if (pos1 != null && pos2 != null) {
                definition.setBounds(DungeonBox.of(
                        pos1.field_1352, pos1.field_1351, pos1.field_1350,
                        pos2.field_1352, pos2.field_1351, pos2.field_1350
                ));
            }
        });
    }

    private void saveAreaBoundsSelection(class_3222 player, SelectionRequest request, class_2338 clickedPos) {
        updateDungeonDefinition(player.method_5671(), request.dungeonId(), definition -> {
            // A missing area throws here, and handleBlockSelection reports the failure.
            DungeonAreaDefinition area = findAreaOrThrow(definition, request.targetId());
            DungeonBox current = area.bounds();
            // The corner not being clicked is taken from the current bounds. The box is replaced
            // only when both corners resolve.
            class_2338 pos1 = request.positionIndex() == 1 ? clickedPos : selectionPos1(current);
            class_2338 pos2 = request.positionIndex() == 2 ? clickedPos : selectionPos2(current);
            if (pos1 != null && pos2 != null) {
                area.setBounds(blockSelectionBox(pos1, pos2));
            }
        });
    }

    private void saveGateBoundsSelection(class_3222 player, SelectionRequest request, class_2338 clickedPos) {
        updateDungeonDefinition(player.method_5671(), request.dungeonId(), definition -> {
            DungeonGateDefinition gate = findGateOrThrow(definition, request.targetId());
            DungeonBox current = gate.triggerArea();
            class_2338 pos1 = request.positionIndex() == 1 ? clickedPos : selectionPos1(current);
            class_2338 pos2 = request.positionIndex() == 2 ? clickedPos : selectionPos2(current);
            if (pos1 != null && pos2 != null) {
                gate.setTriggerArea(blockSelectionBox(pos1, pos2));
            }
        });
    }

    private void applyNpcPlacement(class_3222 player, NpcPlacementRequest request, class_2338 clickedPos) {
        updateDungeonDefinition(player.method_5671(), request.dungeonId(), definition -> {
            // Centers the NPC on the clicked block and stands it on top, facing the way the player
            // faces. For example, a click at (10, 64, -3) gives (10.5, 65.0, -2.5).
            DungeonPosition position = DungeonPosition.of(
                    clickedPos.method_10263() + 0.5D,
                    clickedPos.method_10264() + 1.0D,
                    clickedPos.method_10260() + 0.5D,
                    player.method_36454(),
                    player.method_36455()
            );
            if (request.exploreSlot()) {
                findExploreSlotOrThrow(definition, request.trainerId()).setPosition(position);
            } else {
                findTrainerOrThrow(definition, request.trainerId()).setPosition(position);
            }
        });
        player.method_43496(ModTexts.tr("npc.placed", request.trainerId(), formatBlockPos(clickedPos)));
    }

    /**
     * The registry lookup comes first, so an unknown id leaves any current session untouched.
     */
    private boolean startEditMode(class_3222 player, String dungeonId) {
        Optional<DungeonDefinition> optional = registry.get(dungeonId);
        if (optional.isEmpty()) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return false;
        }
        // Any running session is ended and its inventory restored before the snapshot below.
        // Otherwise the snapshot would capture edit tools, and the inventory saved by the earlier
        // session would be lost.
        stopEditMode(player, false);
        DungeonDefinition definition = optional.get();
        List<class_1799> savedInventory = snapshotInventory(player);
        // A null areaId marks the global tool set. LinkedHashMap keeps pending ranges in the order
        // they were added.
        editModeSessions.put(player.method_5667(), new EditModeSession(dungeonId, savedInventory, new LinkedHashMap<>(), null));
        // Clearing only after the snapshot is what lets the saved inventory be handed back when
        // edit mode stops.
        player.method_31548().method_5448();
        installGlobalEditTools(player, definition);
        player.method_31548().method_5431();
        player.method_43496(class_2561.method_43470("Dungeon edit mode started: " + dungeonId));
        player.method_43496(class_2561.method_43470("Use range markers with left-click for pos1 and right-click for pos2, then save ranges."));
        return true;
    }

    private boolean stopEditMode(class_3222 player) {
        return stopEditMode(player, true);
    }

    /**
     * The session is removed first, and pending selections and NPC placements are dropped. This
     * keeps a later click from being applied once edit mode is over. Callers pass notify=false
     * when stopping is only a preparatory step.
     */
    private boolean stopEditMode(class_3222 player, boolean notify) {
        EditModeSession session = editModeSessions.remove(player.method_5667());
        if (session == null) {
            if (notify) {
                player.method_43496(class_2561.method_43470("Dungeon edit mode is not active."));
            }
            return false;
        }
        restoreEditModeInventory(player, session);
        pendingSelections.remove(player.method_5667());
        pendingNpcPlacements.remove(player.method_5667());
        if (notify) {
            player.method_43496(class_2561.method_43470("Dungeon edit mode stopped: " + session.dungeonId()));
        }
        return true;
    }

    /**
     * Each stack is copied so that later changes to the live inventory do not alter the snapshot.
     */
    private List<class_1799> snapshotInventory(class_3222 player) {
        List<class_1799> stacks = new ArrayList<>();
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            stacks.add(player.method_31548().method_5438(slot).method_7972());
        }
        return stacks;
    }

    /**
     * Order matters here. Loose items are collected before the clear, saved slots are written
     * back, and then the extras are inserted. Anything that does not fit is dropped at the player.
     */
    private void restoreEditModeInventory(class_3222 player, EditModeSession session) {
        // Items picked up during edit mode (anything that is not an edit tool) are handed back afterwards.
        List<class_1799> extras = new ArrayList<>();
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (!stack.method_7960() && editTool(stack) == null) {
                extras.add(stack.method_7972());
            }
        }
        player.method_31548().method_5448();
        // Guards against a saved list and an inventory of different sizes.
        int limit = Math.min(player.method_31548().method_5439(), session.savedInventory().size());
        for (int slot = 0; slot < limit; slot++) {
            player.method_31548().method_5447(slot, session.savedInventory().get(slot).method_7972());
        }
        for (class_1799 extra : extras) {
            if (!player.method_31548().method_7394(extra)) {
                player.method_7328(extra, false);
            }
        }
        player.method_31548().method_5431();
    }

    /**
     * An empty inventory also removes any older snapshot, so a later restore cannot hand back
     * stale items. The inventory is cleared in both cases.
     */
    private void confiscateInventory(class_3222 player) {
        List<class_1799> snapshot = snapshotInventory(player);
        boolean hasItems = snapshot.stream().anyMatch(stack -> stack != null && !stack.method_7960());
        if (hasItems) {
            confiscatedInventories.put(player.method_5667(), snapshot);
        } else {
            confiscatedInventories.remove(player.method_5667());
        }
        player.method_31548().method_5448();
        player.method_31548().method_5431();
    }

    /**
     * The snapshot is removed first, so a second call hands back nothing.
     */
    private void restoreConfiscatedInventory(class_3222 player) {
        List<class_1799> snapshot = confiscatedInventories.remove(player.method_5667());
        if (snapshot == null || snapshot.isEmpty()) {
            return;
        }
        int limit = Math.min(player.method_31548().method_5439(), snapshot.size());
        for (int slot = 0; slot < limit; slot++) {
            class_1799 saved = snapshot.get(slot);
            if (saved == null || saved.method_7960()) {
                continue;
            }
            class_1799 stack = saved.method_7972();
            // Occupied slots are never overwritten. The saved stack is inserted elsewhere, and
            // only what is left after a partial insert is dropped.
            if (player.method_31548().method_5438(slot).method_7960()) {
                player.method_31548().method_5447(slot, stack);
            } else if (!player.method_31548().method_7394(stack) && !stack.method_7960()) {
                player.method_7328(stack, false);
            }
        }
        // Handles a snapshot longer than the current inventory, where those stacks have no slot of
        // their own.
        for (int slot = limit; slot < snapshot.size(); slot++) {
            class_1799 saved = snapshot.get(slot);
            if (saved == null || saved.method_7960()) {
                continue;
            }
            class_1799 stack = saved.method_7972();
            if (!player.method_31548().method_7394(stack) && !stack.method_7960()) {
                player.method_7328(stack, false);
            }
        }
        player.method_31548().method_5431();
    }

    /**
     * List order is slot order, starting at slot 0.
     */
    private void installGlobalEditTools(class_3222 player, DungeonDefinition definition) {
        List<EditTool> tools = new ArrayList<>();
        tools.add(new EditTool(EditToolKind.ENTRY, null, class_1802.field_8839, "Entry", "Sets the dungeon start position."));
        tools.add(new EditTool(EditToolKind.EXIT, null, class_1802.field_8197, "Exit", "Sets the dungeon exit position."));
        tools.add(new EditTool(EditToolKind.DUNGEON_BOUNDS, null, class_1802.field_8637, "Dungeon Bounds", "Left-click pos1, right-click pos2."));
        tools.add(new EditTool(EditToolKind.JOIN_NPC, null, class_1802.field_8575, "Join NPC", "Spawns the dungeon entry NPC above the clicked block."));
        tools.add(new EditTool(EditToolKind.OPEN_AREA_EDITOR, null, class_1802.field_8529, "Open Area Editor", "Open area list and area creation."));
        tools.add(new EditTool(EditToolKind.OPEN_PARTY_POOL_EDITOR, null, class_1802.field_8106, "Party Pools", "View trainer parties and add your current party."));
        tools.add(new EditTool(EditToolKind.OPEN_DUNGEON_SETTINGS, null, class_1802.field_8857, "Dungeon Settings", "Edit level rules and join conditions."));
        tools.add(new EditTool(EditToolKind.SAVE_RANGES, null, class_1802.field_8687, "Save Ranges", "Saves pending range edits and clears particles."));
        tools.add(new EditTool(EditToolKind.STOP, null, class_1802.field_8077, "Finish Edit Mode", "Restores your inventory."));
        installEditTools(player, definition.id(), tools);
    }

    /**
     * Only gates leaving this area and trainers assigned to it get tools. SAVE_RANGES and STOP
     * come last, so they are the entries cut when the list passes the slot limit.
     */
    private void installAreaEditTools(class_3222 player, DungeonDefinition definition, DungeonAreaDefinition area) {
        List<EditTool> tools = new ArrayList<>();
        tools.add(new EditTool(EditToolKind.BACK_TO_GLOBAL, null, class_1802.field_8107, "Back to Global Editor", "Return to dungeon-wide tools."));
        tools.add(new EditTool(EditToolKind.AREA_SPAWN, area.id(), class_1802.field_8686, "Area Spawn: " + area.id(), "Sets the arrival position for this area."));
        tools.add(new EditTool(EditToolKind.AREA_BOUNDS, area.id(), class_1802.field_8771, "Area Bounds: " + area.id(), "Left-click pos1, right-click pos2."));
        tools.add(new EditTool(EditToolKind.OPEN_AREA_SETTINGS, area.id(), class_1802.field_8857, "Area Settings: " + area.id(), area.type() == DungeonAreaType.EXPLORE ? "Edit this area's heal NPC count." : "Switch NPC/Cobblemon Boss and register its Pokemon."));
        // The explore spawn tools are offered only for EXPLORE areas.
        if (area.type() == DungeonAreaType.EXPLORE) {
            tools.add(new EditTool(EditToolKind.EXPLORE_SPAWN, area.id(), class_1802.field_22420, "Explore Spawn Fixed: " + area.id(), "Adds a fixed-facing explore trainer slot."));
            tools.add(new EditTool(EditToolKind.EXPLORE_SPAWN_LOOK_AROUND, area.id(), class_1802.field_27070, "Explore Spawn Look Around: " + area.id(), "Adds an explore trainer slot that looks around."));
        }
        for (DungeonGateDefinition gate : definition.gates()) {
            if (area.id().equals(gate.fromAreaId())) {
                tools.add(new EditTool(EditToolKind.GATE_BOUNDS, gate.id(), class_1802.field_8594, "Gate Bounds: " + gate.id(), "Left-click pos1, right-click pos2."));
            }
        }
        for (DungeonTrainerDefinition trainer : definition.trainers()) {
            if (area.id().equals(trainer.areaId())) {
                tools.add(new EditTool(EditToolKind.TRAINER_POS, trainer.id(), class_1802.field_8694, "Trainer: " + trainer.id(), "Sets this trainer NPC spawn position."));
            }
        }
        tools.add(new EditTool(EditToolKind.SAVE_RANGES, null, class_1802.field_8687, "Save Ranges", "Saves pending range edits and clears particles."));
        tools.add(new EditTool(EditToolKind.STOP, null, class_1802.field_8077, "Finish Edit Mode", "Restores your inventory."));
        installEditTools(player, definition.id(), tools);
    }

    /**
     * Old tools are cleared first so tools from the previous set do not linger. Tools past the
     * slot limit are skipped, and the player is told once.
     */
    private void installEditTools(class_3222 player, String dungeonId, List<EditTool> tools) {
        clearEditToolInventory(player);
        int slot = 0;
        // Tools only go into the 36 main inventory and hotbar slots.
        int inventorySize = Math.min(36, player.method_31548().method_5439());
        for (EditTool tool : tools) {
            // Slots still holding an item the player picked up are skipped, so no tool replaces it.
            while (slot < inventorySize && !player.method_31548().method_5438(slot).method_7960()) {
                slot++;
            }
            if (slot >= inventorySize) {
                player.method_43496(class_2561.method_43470("Edit tool limit reached. Some targets were omitted."));
                break;
            }
            player.method_31548().method_5447(slot++, editToolStack(dungeonId, tool));
        }
        player.method_31548().method_5431();
    }

    /**
     * Only empty slots and edit tool stacks in the first 36 slots are reset.
     */
    private void clearEditToolInventory(class_3222 player) {
        for (int slot = 0; slot < Math.min(36, player.method_31548().method_5439()); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_7960() || editTool(stack) != null) {
                player.method_31548().method_5447(slot, class_1799.field_8037);
            }
        }
    }

    /**
     * The session record is immutable, so it is replaced with areaId set to null to mark the
     * global set.
     */
    private void switchToGlobalEditTools(class_3222 player, EditModeSession session) {
        DungeonDefinition definition = registry.get(session.dungeonId()).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", session.dungeonId()));
            return;
        }
        editModeSessions.put(player.method_5667(), session.withAreaId(null));
        installGlobalEditTools(player, definition);
        player.method_43496(class_2561.method_43470("Global edit tools loaded: " + definition.id()));
    }

    private void switchToAreaEditTools(class_3222 player, String dungeonId, String areaId) {
        EditModeSession session = editModeSessions.get(player.method_5667());
        // The session must belong to the same dungeon the menu was opened for.
        if (session == null || !session.dungeonId().equals(dungeonId)) {
            player.method_43496(class_2561.method_43470("Dungeon edit mode is not active."));
            return;
        }
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        // A missing area throws before the session is changed, so the stored areaId and the tools
        // stay consistent.
        DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
        editModeSessions.put(player.method_5667(), session.withAreaId(areaId));
        installAreaEditTools(player, definition, area);
        player.method_43496(class_2561.method_43470("Area edit tools loaded: " + areaId));
    }

    private void openAreaEditorMenu(class_3222 player, String dungeonId) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        // Each callback closes the current screen before opening the next. The definition is the
        // one read when this menu was opened.
        player.method_17355(new class_747(
                (containerId, inventory, ignored) -> new DungeonAreaHubMenu(
                        containerId,
                        inventory,
                        definition,
                        () -> {
                            player.method_7346();
                            openAreaListMenu(player, dungeonId);
                        },
                        () -> {
                            player.method_7346();
                            openDungeonFlowMenu(player, dungeonId);
                        },
                        () -> {
                            player.method_7346();
                            openGateSourceMenu(player, dungeonId);
                        },
                        () -> {
                            player.method_7346();
                            EditModeSession session = editModeSessions.get(player.method_5667());
                            // Without an active session, the back button only closes the screen.
                            if (session != null) {
                                switchToGlobalEditTools(player, session);
                            }
                        }
                ),
                class_2561.method_43470("Area Editor: " + dungeonId)
        ));
        // Plays a sound at the player's position at volume 0.75 and pitch 1.0 when the menu opens.
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    private void openAreaListMenu(class_3222 player, String dungeonId) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747(
                (containerId, inventory, ignored) -> new DungeonAreaEditorMenu(
                        containerId,
                        inventory,
                        definition,
                        areaId -> {
                            player.method_7346();
                            switchToAreaEditTools(player, dungeonId, areaId);
                        },
                        type -> {
                            // A null result means no area was added, and the list is reopened
                            // instead of switching tools.
                            String areaId = addAreaFromEditor(player, dungeonId, type);
                            player.method_7346();
                            if (areaId != null) {
                                switchToAreaEditTools(player, dungeonId, areaId);
                            } else {
                                openAreaListMenu(player, dungeonId);
                            }
                        },
                        () -> {
                            player.method_7346();
                            openAreaEditorMenu(player, dungeonId);
                        }
                ),
                class_2561.method_43470("Area List: " + dungeonId)
        ));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    private void initializeDraftFlow(DungeonDefinition definition) {
        if (definition.areas().isEmpty()) {
            definition.areas().add(DungeonAreaDefinition.create("explore_1", DungeonAreaType.EXPLORE));
            definition.areas().add(DungeonAreaDefinition.create("boss_area", DungeonAreaType.BOSS));
        }

        if (definition.gates().isEmpty() && findArea(definition, "explore_1") != null
                && findArea(definition, "boss_area") != null) {
            definition.gates().add(DungeonGateDefinition.create("gate_explore_1_to_boss_area", "explore_1", "boss_area"));
        }

        if (definition.flowAreaIds().isEmpty() && findArea(definition, "explore_1") != null
                && findArea(definition, "boss_area") != null) {
            definition.setFlowAreaIds(List.of("explore_1", "boss_area"));
        }

        for (DungeonAreaDefinition area : definition.areas()) {
            if (area.type() == DungeonAreaType.BOSS || area.type() == DungeonAreaType.MINIBOSS) {
                ensureAreaBossTrainer(definition, area);
            }
        }
    }

    private void openAreaSettingsMenu(class_3222 player, String dungeonId, String areaId) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
        DungeonTrainerDefinition bossTrainer = area.type() == DungeonAreaType.EXPLORE
                ? null
                : ensureAreaBossTrainer(definition, area);
        if (area.type() != DungeonAreaType.EXPLORE) {
            registry.save(definition);
        }
        int maxHealCount = maxAssignableHealCount(definition, areaId);
        player.method_17355(new class_747((containerId, inventory, ignored) -> new DungeonAreaSettingsMenu(containerId, inventory, area, bossTrainer, maxHealCount, healCount -> {
            player.method_7346();
            setAreaHealCountFromEditor(player, dungeonId, areaId, healCount);
            openAreaSettingsMenu(player, dungeonId, areaId);
        }, () -> {
            player.method_7346();
            setAreaBossToNpc(player, dungeonId, areaId);
            openAreaSettingsMenu(player, dungeonId, areaId);
        }, () -> {
            player.method_7346();
            openBossPokemonSelectionMenu(player, dungeonId, areaId);
        }, hpPhases -> {
            player.method_7346();
            setAreaBossHpPhases(player, dungeonId, areaId, hpPhases);
            openAreaSettingsMenu(player, dungeonId, areaId);
        }, boostStage -> {
            player.method_7346();
            setAreaBossStatBoostStage(player, dungeonId, areaId, boostStage);
            openAreaSettingsMenu(player, dungeonId, areaId);
        }, () -> {
            player.method_7346();
            switchToAreaEditTools(player, dungeonId, areaId);
        }), class_2561.method_43470("Area Settings: " + areaId)));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    private void openBossPokemonSelectionMenu(class_3222 player, String dungeonId, String areaId) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
        if (area.type() == DungeonAreaType.EXPLORE) {
            player.method_43496(class_2561.method_43470("Cobblemon Boss can only be configured for BOSS or MINIBOSS areas."));
            openAreaSettingsMenu(player, dungeonId, areaId);
            return;
        }
        List<Pokemon> party = currentPartyPokemon(player);
        player.method_17355(new class_747((containerId, inventory, ignored) -> new DungeonBossPokemonSelectionMenu(containerId, inventory, party, index -> {
            player.method_7346();
            if (index >= 0 && index < party.size()) {
                setAreaCobblemonBoss(player, dungeonId, areaId, capturePokemon(party.get(index)));
            }
            openAreaSettingsMenu(player, dungeonId, areaId);
        }, () -> {
            player.method_7346();
            openAreaSettingsMenu(player, dungeonId, areaId);
        }), class_2561.method_43470("Select Boss Pokemon: " + areaId)));
    }

    private void setAreaBossToNpc(class_3222 player, String dungeonId, String areaId) {
        updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
            DungeonTrainerDefinition trainer = ensureAreaBossTrainer(definition, area);
            trainer.setCobblemonBoss(null);
        });
    }

    private void setAreaCobblemonBoss(class_3222 player, String dungeonId, String areaId, DungeonPokemonDefinition pokemon) {
        updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
            DungeonTrainerDefinition trainer = ensureAreaBossTrainer(definition, area);
            trainer.setCobblemonBoss(pokemon);
        });
    }

    private void setAreaBossHpPhases(class_3222 player, String dungeonId, String areaId, int hpPhases) {
        updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
            DungeonTrainerDefinition trainer = ensureAreaBossTrainer(definition, area);
            if (!trainer.isCobblemonBoss()) {
                throw new IllegalStateException("HP phases can only be configured for a Cobblemon Boss.");
            }
            trainer.setBossHpPhases(hpPhases);
        });
    }

    private void setAreaBossStatBoostStage(class_3222 player, String dungeonId, String areaId, int boostStage) {
        updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
            DungeonTrainerDefinition trainer = ensureAreaBossTrainer(definition, area);
            if (!trainer.isCobblemonBoss()) {
                throw new IllegalStateException("Stat boost can only be configured for a Cobblemon Boss.");
            }
            trainer.setBossStatBoostStage(boostStage);
        });
    }

    private DungeonTrainerDefinition ensureAreaBossTrainer(DungeonDefinition definition, DungeonAreaDefinition area) {
        if (area.type() == DungeonAreaType.EXPLORE) {
            throw new IllegalArgumentException("Boss trainers can only be configured for BOSS or MINIBOSS areas.");
        }
        DungeonTrainerRole role = area.type() == DungeonAreaType.BOSS
                ? DungeonTrainerRole.BOSS
                : DungeonTrainerRole.MINIBOSS;
        DungeonTrainerDefinition existing = definition.trainers().stream()
                .filter(trainer -> Objects.equals(area.id(), trainer.areaId()))
                .filter(trainer -> trainer.role() == role)
                .findFirst()
                .orElse(null);
        if (existing != null) {
            return existing;
        }
        String baseId = area.id() + (role == DungeonTrainerRole.BOSS ? "_boss" : "_miniboss");
        String trainerId = baseId;
        int suffix = 2;
        while (findTrainer(definition, trainerId) != null) {
            trainerId = baseId + "_" + suffix++;
        }
        DungeonTrainerDefinition created = DungeonTrainerDefinition.create(
                trainerId,
                role == DungeonTrainerRole.BOSS ? "Dungeon Boss" : "Dungeon Miniboss",
                role,
                DungeonEncounterTriggerType.INTERACT,
                area.spawn()
        );
        created.setAreaId(area.id());
        definition.trainers().add(created);
        return created;
    }

    private void setAreaHealCountFromEditor(class_3222 player, String dungeonId, String areaId, int healCount) {
        updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
            if (area.type() != DungeonAreaType.EXPLORE) {
                throw new IllegalArgumentException("Heal NPC count can only be set on EXPLORE areas.");
            }
            definition.setHealCount(0);
            area.setHealCount(Math.min(Math.max(0, healCount), maxAssignableHealCount(definition, areaId)));
        });
    }

    private int maxAssignableHealCount(DungeonDefinition definition, String areaId) {
        long candidateCount = DungeonTrainerResolver.effectiveTrainers(definition).stream()
                .filter(trainer -> trainer.role().isMobCandidate())
                .filter(trainer -> Objects.equals(areaId, trainer.areaId()))
                .count();
        return Math.max(0, (int) candidateCount - 2);
    }

    private String addAreaFromEditor(class_3222 player, String dungeonId, DungeonAreaType type) {
        String areaId = nextAreaId(dungeonId, type);
        int result = updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            DungeonAreaDefinition area = DungeonAreaDefinition.create(areaId, type);
            definition.areas().add(area);
            if (type == DungeonAreaType.BOSS || type == DungeonAreaType.MINIBOSS) {
                ensureAreaBossTrainer(definition, area);
            }
        });
        return result > 0 ? areaId : null;
    }

    private void openGateSourceMenu(class_3222 player, String dungeonId) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747((containerId, inventory, ignored) -> new DungeonGateSourceMenu(containerId, inventory, definition, fromAreaId -> {
            player.method_7346();
            openGateTargetMenu(player, dungeonId, fromAreaId);
        }, () -> {
            player.method_7346();
            openAreaEditorMenu(player, dungeonId);
        }), class_2561.method_43470("Create Gate: Select From Area")));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    private void openGateOverviewMenu(class_3222 player, String dungeonId, int page) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747((containerId, inventory, ignored) -> new DungeonGateOverviewMenu(containerId, inventory, definition, page, fromAreaId -> {
            player.method_7346();
            switchToAreaEditTools(player, dungeonId, fromAreaId);
        }, () -> {
            player.method_7346();
            openAreaEditorMenu(player, dungeonId);
        }, targetPage -> {
            player.method_7346();
            openGateOverviewMenu(player, dungeonId, targetPage);
        }), class_2561.method_43470("Gate Overview: " + dungeonId)));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    private void openDungeonFlowAreaPickerMenu(class_3222 player, String dungeonId, int flowIndex) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747((containerId, inventory, ignored) -> new DungeonFlowAreaPickerMenu(containerId, inventory, definition, flowIndex, areaId -> {
            player.method_7346();
            setFlowAreaAtIndex(player, dungeonId, flowIndex, areaId);
            openDungeonFlowMenu(player, dungeonId);
        }, () -> {
            player.method_7346();
            openDungeonFlowMenu(player, dungeonId);
        }), class_2561.method_43470("Choose Flow Area: slot " + (flowIndex + 1))));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    private void setFlowAreaAtIndex(class_3222 player, String dungeonId, int flowIndex, String areaId) {
        try {
            updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
                findAreaOrThrow(definition, areaId);
                List<String> flow = new ArrayList<>(definition.flowAreaIds());
                while (flow.size() <= flowIndex) {
                    flow.add(null);
                }
                for (int index = 0; index < flow.size(); index++) {
                    if (index != flowIndex && areaId.equals(flow.get(index))) {
                        flow.set(index, null);
                    }
                }
                flow.set(flowIndex, areaId);
                definition.setFlowAreaIds(flow);
                rebuildFlowGates(definition);
            });
            player.method_43496(class_2561.method_43470("Updated dungeon flow slot " + (flowIndex + 1) + " to " + areaId + "."));
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to update dungeon flow {} slot {}", dungeonId, flowIndex, exception);
            player.method_43496(ModTexts.tr("selection.failed", exception.getMessage()));
        }
    }

    private void rebuildFlowGates(DungeonDefinition definition) {
        List<String> compactFlow = definition.flowAreaIds().stream()
                .filter(Objects::nonNull)
                .filter(areaId -> !areaId.isBlank())
                .filter(areaId -> findArea(definition, areaId) != null)
                .toList();
        Set<String> flowAreaSet = new HashSet<>(compactFlow);
        Set<String> adjacentRoutes = new HashSet<>();
        for (int index = 0; index + 1 < compactFlow.size(); index++) {
            adjacentRoutes.add(routeKey(compactFlow.get(index), compactFlow.get(index + 1)));
        }
        definition.gates().removeIf(gate -> flowAreaSet.contains(gate.fromAreaId())
                && flowAreaSet.contains(gate.toAreaId())
                && !adjacentRoutes.contains(routeKey(gate.fromAreaId(), gate.toAreaId())));
        for (int index = 0; index + 1 < compactFlow.size(); index++) {
            String fromAreaId = compactFlow.get(index);
            String toAreaId = compactFlow.get(index + 1);
            boolean exists = definition.gates().stream()
                    .anyMatch(gate -> fromAreaId.equals(gate.fromAreaId()) && toAreaId.equals(gate.toAreaId()));
            if (!exists) {
                definition.gates().add(DungeonGateDefinition.create(nextGateId(definition, fromAreaId, toAreaId), fromAreaId, toAreaId));
            }
        }
    }

    // NUL separator keeps from/to pairs distinct regardless of the characters in area ids.
    private String routeKey(String fromAreaId, String toAreaId) {
        return fromAreaId + "\u0000" + toAreaId;
    }

    private void openDungeonFlowMenu(class_3222 player, String dungeonId) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747((containerId, inventory, ignored) -> new DungeonFlowMenu(containerId, inventory, definition, flowIndex -> {
            player.method_7346();
            openDungeonFlowAreaPickerMenu(player, dungeonId, flowIndex);
        }, () -> {
            player.method_7346();
            openAreaEditorMenu(player, dungeonId);
        }), class_2561.method_43470("Dungeon Flow: " + dungeonId)));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    private void openPartyPoolEditorMenu(class_3222 player, String dungeonId, int page) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747((containerId, inventory, ignored) -> new DungeonPartyPoolEditorMenu(containerId, inventory, definition, page, type -> {
            player.method_7346();
            addCurrentPartyToPoolFromEditor(player, dungeonId, type);
            openPartyPoolEditorMenu(player, dungeonId, page);
        }, (type, partyId) -> {
            player.method_7346();
            removePartyFromPoolFromEditor(player, dungeonId, type, partyId);
            int entryCount = registry.get(dungeonId).map(this::partyPoolEntryCount).orElse(0);
            int targetPage = Math.min(page, Math.max(0, (entryCount - 1) / 6));
            openPartyPoolEditorMenu(player, dungeonId, targetPage);
        }, (type, partyId, pokemonIndex, hpPhases, boostStage) -> {
            player.method_7346();
            setPartyPoolBossPokemonSettings(player, dungeonId, type, partyId, pokemonIndex, hpPhases, boostStage);
            openPartyPoolEditorMenu(player, dungeonId, page);
        }, () -> {
            player.method_7346();
            EditModeSession session = editModeSessions.get(player.method_5667());
            if (session != null) {
                switchToGlobalEditTools(player, session);
            }
        }, targetPage -> {
            player.method_7346();
            openPartyPoolEditorMenu(player, dungeonId, targetPage);
        }), ModTexts.tr("party_pool.title", dungeonId)));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    private int partyPoolEntryCount(DungeonDefinition definition) {
        return definition.mobTrainerPool().size()
                + definition.minibossTrainerPool().size()
                + definition.bossTrainerPool().size();
    }

    private void openDungeonAdjustmentMenu(class_3222 player, String dungeonId) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747((containerId, inventory, ignored) -> new DungeonAdjustmentMenu(containerId, inventory, definition, () -> {
            player.method_7346();
            openBattleRulesMenu(player, dungeonId);
        }, () -> {
            player.method_7346();
            openRewardsEditorMenu(player, dungeonId);
        }, () -> {
            player.method_7346();
            openJoinConditionsEditorMenu(player, dungeonId);
        }, () -> {
            player.method_7346();
            EditModeSession session = editModeSessions.get(player.method_5667());
            if (session != null) {
                switchToGlobalEditTools(player, session);
            }
        }), class_2561.method_43470("Dungeon Settings: " + dungeonId)));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_15015.comp_349(), class_3419.field_15248, 0.75F, 1.0F);
    }

    /**
     * Each button is a callback bound to this player and dungeon id. Level offset and fixed level
     * change by one per click with no bounds checked here.
     */
    private void openBattleRulesMenu(class_3222 player, String dungeonId) {
        DungeonDefinition definition = this.registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747((syncId, inventory, p) -> new DungeonBattleRulesMenu(syncId, inventory,
                definition,
                () -> this.updateBattleRulesAndReopen(player, dungeonId, d -> d.setBattleLevelMode(
                        this.nextBattleLevelMode(d.battleLevelMode()))),
                () -> this.updateBattleRulesAndReopen(player, dungeonId,
                        d -> d.setRelativeLevelOffset(d.relativeLevelOffset() - 1)),
                () -> this.updateBattleRulesAndReopen(player, dungeonId,
                        d -> d.setRelativeLevelOffset(d.relativeLevelOffset() + 1)),
                () -> this.updateBattleRulesAndReopen(player, dungeonId,
                        d -> d.setFixedLevel(d.fixedLevel() - 1)),
                () -> this.updateBattleRulesAndReopen(player, dungeonId,
                        d -> d.setFixedLevel(d.fixedLevel() + 1)),
                () -> this.updateBattleRulesAndReopen(player, dungeonId,
                        d -> d.setDisableExperience(!d.disableExperience())),
                () -> {
                    // The close comes before opening the parent menu so that the parent screen
                    // replaces this one instead of stacking on it.
                    player.method_7346();
                    this.openDungeonAdjustmentMenu(player, dungeonId);
                }), class_2561.method_43470("Battle Rules: " + dungeonId)));
        player.method_51469().method_8396(null, player.method_24515(),
                class_3417.field_15015.comp_349(), class_3419.field_15248, 0.75f, 1.0f);
    }

    /**
     * The order is close, then write, then reopen. Reopening reads the registry again, so the new
     * menu shows the edited definition, not the one captured in the old menu's callbacks.
     */
    private void updateBattleRulesAndReopen(class_3222 player, String dungeonId, Consumer<DungeonDefinition> editor) {
        player.method_7346();
        this.updateDungeonDefinition(player.method_5671(), dungeonId, editor);
        this.openBattleRulesMenu(player, dungeonId);
    }

    private void openRewardsEditorMenu(class_3222 player, String dungeonId) {
        DungeonDefinition definition = this.registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747((syncId, inventory, p) -> new DungeonRewardsEditorMenu(syncId, inventory, definition,
            () -> this.updateRewardsAndReopen(player, dungeonId,
                d -> d.setClearRewardRollCount(d.clearRewardRollCount() - 1)),
            () -> this.updateRewardsAndReopen(player, dungeonId,
                d -> d.setClearRewardRollCount(d.clearRewardRollCount() + 1)),
            () -> this.addHeldItemRewardAndReopen(player, dungeonId),
            () -> this.addPartyPokemonRewardsAndReopen(player, dungeonId),
            () -> this.updateRewardsAndReopen(player, dungeonId, d -> d.setClearRewards(List.of())),
            index -> this.updateItemRewardAndReopen(player, dungeonId, index,
                r -> r.setCount(r.count() - 1)),
            index -> this.updateItemRewardAndReopen(player, dungeonId, index,
                r -> r.setCount(r.count() + 1)),
            index -> this.updateItemRewardAndReopen(player, dungeonId, index,
                r -> r.setWeight(r.weight() - 1)),
            index -> this.updateItemRewardAndReopen(player, dungeonId, index,
                r -> r.setWeight(r.weight() + 1)),
            index -> this.updateRewardsAndReopen(player, dungeonId,
                d -> this.removeAt(d.clearRewards(), index)),
            index -> this.updatePokemonRewardAndReopen(player, dungeonId, index,
                r -> r.setWeight(r.weight() - 1)),
            index -> this.updatePokemonRewardAndReopen(player, dungeonId, index,
                r -> r.setWeight(r.weight() + 1)),
            index -> this.updatePokemonRewardAndReopen(player, dungeonId, index,
                this::cycleRewardPokemonIvMode),
            index -> this.updatePokemonRewardAndReopen(player, dungeonId, index,
                this::toggleRewardPokemonAbilityMode),
            index -> this.updatePokemonRewardAndReopen(player, dungeonId, index,
                this::toggleRewardPokemonNatureMode),
            index -> this.updateRewardsAndReopen(player, dungeonId,
                d -> this.removeAt(d.clearPokemonRewards(), index)),
            () -> {
                player.method_7346();
                this.openDungeonAdjustmentMenu(player, dungeonId);
            }), ModTexts.tr("reward_editor.title", dungeonId)));
        player.method_51469().method_8396(null, player.method_24515(),
                class_3417.field_15015.comp_349(), class_3419.field_15248, 0.75f, 1.0f);
    }

    private void updateRewardsAndReopen(class_3222 player, String dungeonId, Consumer<DungeonDefinition> editor) {
        player.method_7346();
        this.updateDungeonDefinition(player.method_5671(), dungeonId, editor);
        this.openRewardsEditorMenu(player, dungeonId);
    }

    private void addHeldItemRewardAndReopen(class_3222 player, String dungeonId) {
        // The item id and stack count are read now, before the editor runs. New rewards take the
        // full held count and start with weight 1.
        class_1799 held = player.method_6047();
        // With an empty hand the menu is reopened and nothing is written.
        if (held.method_7960()) {
            player.method_43496(ModTexts.tr("reward_editor.add_item.empty_hand"));
            this.openRewardsEditorMenu(player, dungeonId);
            return;
        }
        class_2960 itemId = class_7923.field_41178.method_10221(held.method_7909());
        this.updateRewardsAndReopen(player, dungeonId, d -> {
            // The list is copied into an ArrayList before appending. The clear action stores
            // List.of(), which cannot be modified, so appending to the current list directly would
            // not work.
            List<DungeonItemRewardDefinition> rewards = new ArrayList<>(d.clearRewards());
            rewards.add(DungeonItemRewardDefinition.create(itemId.toString(), held.method_7947(), 1));
            d.setClearRewards(rewards);
        });
    }

    private void addPartyPokemonRewardsAndReopen(class_3222 player, String dungeonId) {
        List<Pokemon> party = this.currentPartyPokemon(player);
        if (party.isEmpty()) {
            player.method_43496(ModTexts.tr("reward_editor.add_pokemon.empty_party"));
            this.openRewardsEditorMenu(player, dungeonId);
            return;
        }
        this.updateRewardsAndReopen(player, dungeonId, d -> {
            // This is copied for the same reason as item rewards. Each party member becomes its
            // own reward with weight 1.
            List<DungeonPokemonRewardDefinition> rewards = new ArrayList<>(d.clearPokemonRewards());
            for (Pokemon pokemon : party) {
                rewards.add(DungeonPokemonRewardDefinition.create(this.capturePokemon(pokemon), 1));
            }
            d.setClearPokemonRewards(rewards);
        });
    }

    private void updateItemRewardAndReopen(class_3222 player, String dungeonId, int index,
                                           Consumer<DungeonItemRewardDefinition> editor) {
        this.updateRewardsAndReopen(player, dungeonId, d -> {
            // The index comes from the menu as it was drawn and may no longer fit the list after
            // another edit. An out-of-range index changes nothing, but the menu is still reopened.
            if (index < 0 || index >= d.clearRewards().size()) {
                return;
            }
            editor.accept(d.clearRewards().get(index));
        });
    }

    private void updatePokemonRewardAndReopen(class_3222 player, String dungeonId, int index,
                                              Consumer<DungeonPokemonRewardDefinition> editor) {
        this.updateRewardsAndReopen(player, dungeonId, d -> {
            if (index < 0 || index >= d.clearPokemonRewards().size()) {
                return;
            }
            editor.accept(d.clearPokemonRewards().get(index));
        });
    }

    /**
     * This cycles EXACT to RANDOM, then to FIXED_PERFECT_RANDOM_REST with 3 perfect IVs, then 4, 5
     * and 6, then back to EXACT. An unknown or null mode goes to EXACT.
     */
    private void cycleRewardPokemonIvMode(DungeonPokemonRewardDefinition reward) {
        if (reward.pokemon() == null) {
            return;
        }
        String mode = reward.pokemon().ivMode();
        int perfectCount = reward.pokemon().fixedPerfectIvCount();
        if ("EXACT".equalsIgnoreCase(mode)) {
            reward.pokemon().setIvMode("RANDOM");
            reward.pokemon().setFixedPerfectIvCount(0);
        } else if ("RANDOM".equalsIgnoreCase(mode)) {
            reward.pokemon().setIvMode("FIXED_PERFECT_RANDOM_REST");
            reward.pokemon().setFixedPerfectIvCount(3);
        } else if ("FIXED_PERFECT_RANDOM_REST".equalsIgnoreCase(mode) && perfectCount < 6) {
            reward.pokemon().setFixedPerfectIvCount(perfectCount + 1);
        } else {
            reward.pokemon().setIvMode("EXACT");
            reward.pokemon().setFixedPerfectIvCount(0);
        }
    }

    private void toggleRewardPokemonAbilityMode(DungeonPokemonRewardDefinition reward) {
        if (reward.pokemon() == null) {
            return;
        }
        // Only a RANDOM mode (case-insensitive) becomes FIXED. Any other value, including null,
        // becomes RANDOM.
        reward.pokemon().setAbilityMode("RANDOM".equalsIgnoreCase(reward.pokemon().abilityMode()) ? "FIXED" : "RANDOM");
    }

    private void toggleRewardPokemonNatureMode(DungeonPokemonRewardDefinition reward) {
        if (reward.pokemon() == null) {
            return;
        }
        reward.pokemon().setNatureMode("RANDOM".equalsIgnoreCase(reward.pokemon().natureMode()) ? "FIXED" : "RANDOM");
    }

    /**
     * An out-of-range index does nothing. This also covers a list that was just cleared to
     * List.of(), where no index is in range, so remove is never called on it.
     */
    private <T> void removeAt(List<T> values, int index) {
        if (index < 0 || index >= values.size()) {
            return;
        }
        values.remove(index);
    }

    private void openJoinConditionsEditorMenu(class_3222 player, String dungeonId) {
        DungeonDefinition definition = this.registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        player.method_17355(new class_747((syncId, inventory, p) -> new DungeonJoinConditionsMenu(syncId, inventory, definition,
                () -> this.updateJoinConditionsAndReopen(player, dungeonId,
                        d -> d.setStoreInventoryOnJoin(!d.storeInventoryOnJoin())),
                () -> this.updateJoinConditionsAndReopen(player, dungeonId, this::toggleInventoryEmptyCondition),
                () -> this.updateJoinConditionsAndReopen(player, dungeonId, d -> d.setJoinConditions(List.of())),
                () -> {
                    player.method_7346();
                    this.openDungeonAdjustmentMenu(player, dungeonId);
                }), class_2561.method_43470("Join Conditions: " + dungeonId)));
        player.method_51469().method_8396(null, player.method_24515(),
                class_3417.field_15015.comp_349(), class_3419.field_15248, 0.75f, 1.0f);
    }

    private void updateJoinConditionsAndReopen(class_3222 player, String dungeonId, Consumer<DungeonDefinition> editor) {
        player.method_7346();
        this.updateDungeonDefinition(player.method_5671(), dungeonId, editor);
        this.openJoinConditionsEditorMenu(player, dungeonId);
    }

    /**
     * Removing drops every INVENTORY_EMPTY entry, including duplicates, and keeps null entries as
     * they are. toList() gives an unmodifiable list, so the add branch below works on a copy.
     */
    private void toggleInventoryEmptyCondition(DungeonDefinition definition) {
        boolean hasInventoryEmpty = definition.joinConditions().stream()
                .anyMatch(condition -> condition != null && condition.type() == DungeonJoinConditionType.INVENTORY_EMPTY);
        if (hasInventoryEmpty) {
            definition.setJoinConditions(definition.joinConditions().stream()
                    .filter(condition -> condition == null || condition.type() != DungeonJoinConditionType.INVENTORY_EMPTY)
                    .toList());
            return;
        }
        List<DungeonJoinConditionDefinition> conditions = new ArrayList<>(definition.joinConditions());
        conditions.add(DungeonJoinConditionDefinition.inventoryEmpty(""));
        definition.setJoinConditions(conditions);
    }

    /**
     * The switch has no default, so adding a DungeonBattleLevelMode constant will not compile
     * until it is handled here. The order is NORMAL to FIXED to RELATIVE and back to NORMAL.
     */
    private DungeonBattleLevelMode nextBattleLevelMode(DungeonBattleLevelMode mode) {
        return switch (mode) {
            case NORMAL -> DungeonBattleLevelMode.FIXED;
            case FIXED -> DungeonBattleLevelMode.RELATIVE;
            case RELATIVE -> DungeonBattleLevelMode.NORMAL;
        };
    }

    private void openGateTargetMenu(class_3222 player, String dungeonId, String fromAreaId) {
        DungeonDefinition definition = this.registry.get(dungeonId).orElse(null);
        if (definition == null) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }
        // This is called only for its check on the source area before the menu opens. The return
        // value is not used.
        this.findAreaOrThrow(definition, fromAreaId);
        player.method_17355(new class_747((syncId, inventory, p) -> new DungeonGateTargetMenu(syncId, inventory, definition, fromAreaId,
            toAreaId -> {
                player.method_7346();
                String gateId = this.addGateFromEditor(player, dungeonId, fromAreaId, toAreaId);
                if (gateId != null) {
                    player.method_43496(class_2561.method_43470("Created gate " + gateId + ": " + fromAreaId + " -> " + toAreaId));
                }
                // The gate overview reopens at page 0 whether or not a gate was created.
                this.openGateOverviewMenu(player, dungeonId, 0);
            }, () -> {
            player.method_7346();
            this.openGateSourceMenu(player, dungeonId);
        }), class_2561.method_43470("Create Gate: " + fromAreaId)));
        player.method_51469().method_8396(null,
            player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75f, 1.0f);
    }

    private String addGateFromEditor(class_3222 player, String dungeonId, String fromAreaId, String toAreaId) {
        // The id is chosen from the registry's current definition before the update runs. Both
        // areas are checked again inside the editor because the stored definition may have changed
        // since the menu opened.
        String gateId = this.nextGateId(dungeonId, fromAreaId, toAreaId);
        int result = this.updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            this.findAreaOrThrow(definition, fromAreaId);
            this.findAreaOrThrow(definition, toAreaId);
            definition.gates().add(DungeonGateDefinition.create(gateId, fromAreaId, toAreaId));
        });
        // A result of 0 or less gives null, so the caller sends no creation message.
        return result > 0 ? gateId : null;
    }

    private void addCurrentPartyToPoolFromEditor(class_3222 player, String dungeonId, DungeonTrainerPoolType poolType) {
        List<DungeonPokemonDefinition> capturedParty = this.captureCurrentParty(player);
        // An empty party gives a message and leaves the definition unchanged.
        if (capturedParty.isEmpty()) {
            player.method_43496(ModTexts.tr("party.empty"));
            return;
        }
        String entryId = this.nextPoolEntryId(dungeonId, poolType);
        int result = this.updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            List<DungeonTrainerPartyDefinition> pool = this.resolvePool(definition, poolType);
            // The generated id is used as both the entry's id and its name.
            pool.add(DungeonTrainerPartyDefinition.create(entryId, entryId, capturedParty));
        });
        if (result > 0) {
            player.method_43496(ModTexts.tr("party_pool.added", poolType.name().toLowerCase(Locale.ROOT), entryId));
        }
    }

    private void removePartyFromPoolFromEditor(class_3222 player, String dungeonId, DungeonTrainerPoolType poolType,
                                              String partyId) {
        // Every entry whose id equals partyId is removed. Objects.equals lets a null partyId match
        // entries with null ids.
        int result = this.updateDungeonDefinition(player.method_5671(), dungeonId, definition -> this.resolvePool(definition, poolType)
                .removeIf(entry -> Objects.equals(entry.id(), partyId)));
        if (result > 0) {
            player.method_43496(ModTexts.tr("party_pool.removed", poolType.name().toLowerCase(Locale.ROOT), partyId));
            player.method_51469().method_8396(null,
                player.method_24515(), class_3417.field_15015.comp_349(), class_3419.field_15248, 0.65f, 0.8f);
        }
    }

    private void setPartyPoolBossPokemonSettings(class_3222 player, String dungeonId, DungeonTrainerPoolType poolType,
            String partyId, int pokemonIndex, int hpPhases, int boostStage) {
        // All checks throw inside the editor. hpPhases and boostStage are stored without any range
        // check here.
        int result = this.updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            if (poolType != DungeonTrainerPoolType.BOSS) {
                throw new IllegalStateException("Boss Pokemon settings can only be configured for Boss trainer pool entries.");
            }
            DungeonTrainerPartyDefinition party = this.resolvePool(definition, poolType).stream()
                    .filter(entry -> Objects.equals(entry.id(), partyId)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Party pool entry not found: " + partyId));
            // pokemonIndex is zero-based within the party's member list.
            if (pokemonIndex < 0 || pokemonIndex >= party.party().size()) {
                throw new IllegalArgumentException("Pokemon index out of range: " + pokemonIndex);
            }
            DungeonPokemonDefinition pokemon = party.party().get(pokemonIndex);
            pokemon.setBossHpPhases(hpPhases);
            pokemon.setBossStatBoostStage(boostStage);
        });
        if (result > 0) {
            player.method_51469().method_8396(null,
                player.method_24515(), class_3417.field_15015.comp_349(), class_3419.field_15248, 0.65f, 1.2f);
        }
    }

    private String nextPoolEntryId(String dungeonId, DungeonTrainerPoolType poolType) {
        DungeonDefinition definition = this.registry.get(dungeonId)
                .orElseThrow(() -> new IllegalArgumentException("Dungeon not found: " + dungeonId));
        // Entries with null ids are skipped. The first free number from 1 is used, so gaps are
        // reused. For example, with boss_party_1 and boss_party_3 taken, the result is
        // boss_party_2.
        Set<String> existingIds = this.resolvePool(definition, poolType).stream().map(DungeonTrainerPartyDefinition::id)
                .filter(Objects::nonNull).collect(Collectors.toSet());
        String prefix = poolType.name().toLowerCase(Locale.ROOT) + "_party_";
        // Only numbers 1 to 9999 are tried before this gives up with an exception.
        for (int index = 1; index < 10000; ++index) {
            String candidate = prefix + index;
            if (existingIds.contains(candidate)) continue;
            return candidate;
        }
        throw new IllegalStateException("No available pool entry id for type: " + poolType);
    }

    private String nextAreaId(String dungeonId, DungeonAreaType type) {
        DungeonDefinition definition = this.registry.get(dungeonId)
                .orElseThrow(() -> new IllegalArgumentException("Dungeon not found: " + dungeonId));
        Set<String> existingIds = definition.areas().stream().map(DungeonAreaDefinition::id).filter(Objects::nonNull)
                .collect(Collectors.toSet());
        // For example, an area type named BOSS gives boss_1, boss_2 and so on, filling the lowest
        // free number.
        String prefix = type.name().toLowerCase(Locale.ROOT);
        for (int index = 1; index < 10000; ++index) {
            String candidate = prefix + "_" + index;
            if (existingIds.contains(candidate)) continue;
            return candidate;
        }
        throw new IllegalStateException("No available area id for type: " + type);
    }

    private String nextGateId(String dungeonId, String fromAreaId, String toAreaId) {
        DungeonDefinition definition = this.registry.get(dungeonId)
                .orElseThrow(() -> new IllegalArgumentException("Dungeon not found: " + dungeonId));
        return this.nextGateId(definition, fromAreaId, toAreaId);
    }

    private String nextGateId(DungeonDefinition definition, String fromAreaId, String toAreaId) {
        Set<String> existingIds = definition.gates().stream().map(DungeonGateDefinition::id).filter(Objects::nonNull)
                .collect(Collectors.toSet());
        // The bare route id is used first, with numbered suffixes starting at 2. For example, from
        // "Start" to "Boss Room" gives gate_start_to_boss_room, then gate_start_to_boss_room_2.
        String base = "gate_" + this.sanitizeIdPart(fromAreaId) + "_to_" + this.sanitizeIdPart(toAreaId);
        if (!existingIds.contains(base)) {
            return base;
        }
        for (int index = 2; index < 10000; ++index) {
            String candidate = base + "_" + index;
            if (existingIds.contains(candidate)) continue;
            return candidate;
        }
        throw new IllegalStateException("No available gate id for route: " + fromAreaId + " -> " + toAreaId);
    }

    private String sanitizeIdPart(String id) {
        // Locale.ROOT keeps the lowercasing the same whatever the server locale. A null id falls
        // back to "area".
        String value = id == null ? "area" : id.toLowerCase(Locale.ROOT).trim();
        // Each run of characters outside a-z, 0-9 and underscore becomes one underscore. For
        // example, "boss room-1" becomes "boss_room_1".
        value = value.replaceAll("[^a-z0-9_]+", "_");
        value = value.replaceAll("_+", "_");
        // Underscores are stripped from both ends. An id made only of symbols ends up blank and
        // falls back to "area".
        value = value.replaceAll("^_+|_+$", "");
        return value.isBlank() ? "area" : value;
    }
    /**
     * The owner, kind and target tags are what editTool() reads back. Tools without a target leave
     * the tag out, and they are read back with a null target.
     */
    private class_1799 editToolStack(String dungeonId, EditTool tool) {
        class_1799 stack = new class_1799(tool.item());
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(tool.name()).method_27692(class_124.field_1075));
        stack.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470(tool.description()).method_27692(class_124.field_1080),
                class_2561.method_43470("Dungeon: " + dungeonId).method_27692(class_124.field_1063),
                class_2561.method_43470(editToolUsage(tool.kind())).method_27692(class_124.field_1054)
        )));
        // Custom data marks the stack as an edit tool so editTool() can read it back
        class_2487 tag = new class_2487();
        tag.method_10582("owner", "cobblemondungeon");
        tag.method_10582("kind", tool.kind().name());
        if (tool.targetId() != null) {
            tag.method_10582("target", tool.targetId());
        }
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        return stack;
    }

    private String editToolUsage(EditToolKind kind) {
        if (isRangeTool(kind)) {
            return "Left-click pos1, right-click pos2.";
        }
        return switch (kind) {
            case OPEN_AREA_EDITOR, OPEN_PARTY_POOL_EDITOR, OPEN_DUNGEON_SETTINGS, BACK_TO_GLOBAL, RETURN_TO_BUILDER, SAVE_RANGES, STOP -> "Right-click to use.";
            default -> "Right-click a block to apply.";
        };
    }

    /**
     * Returns null for any stack this mod did not mark, including stacks with empty custom data.
     * An unknown kind name makes valueOf throw, which also gives null, so renaming an EditToolKind
     * constant stops old tool stacks from being recognised.
     */
    private EditToolUse editTool(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        class_9279 customData = stack.method_57824(class_9334.field_49628);
        if (customData == null || customData.method_57458()) {
            return null;
        }
        class_2487 tag = customData.method_57461();
        if (!"cobblemondungeon".equals(tag.method_10558("owner"))) {
            return null;
        }
        String kindName = tag.method_10558("kind");
        if (kindName == null || kindName.isBlank()) {
            return null;
        }
        try {
            String target = tag.method_10545("target") ? tag.method_10558("target") : null;
            return new EditToolUse(EditToolKind.valueOf(kindName), target);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    private class_1269 handleEditModeUseBlock(class_3222 player, EditModeSession session, class_2338 clickedPos) {
        return handleEditModeToolUse(player, session, clickedPos, 2);
    }

    private class_1269 handleEditModeAttackBlock(class_3222 player, EditModeSession session, class_2338 clickedPos) {
        return handleEditModeToolUse(player, session, clickedPos, 1);
    }

    // positionIndex: 1 for a left-click (pos1), 2 for a right-click (pos2)
    private class_1269 handleEditModeToolUse(class_3222 player, EditModeSession session, class_2338 clickedPos, int positionIndex) {
        EditToolUse tool = editTool(player.method_6047());
        if (tool == null) {
            player.method_43496(class_2561.method_43470("Hold an edit marker item to edit this dungeon."));
            return class_1269.field_5814;
        }
        if (tool.kind() == EditToolKind.STOP) {
            return handleEditModeItemAction(player, session, tool);
        }
        if (tool.kind() == EditToolKind.SAVE_RANGES) {
            return handleEditModeItemAction(player, session, tool);
        }
        if (tool.kind() == EditToolKind.OPEN_AREA_EDITOR) {
            return handleEditModeItemAction(player, session, tool);
        }
        if (tool.kind() == EditToolKind.OPEN_PARTY_POOL_EDITOR) {
            return handleEditModeItemAction(player, session, tool);
        }
        if (tool.kind() == EditToolKind.OPEN_DUNGEON_SETTINGS) {
            return handleEditModeItemAction(player, session, tool);
        }
        if (tool.kind() == EditToolKind.OPEN_AREA_SETTINGS) {
            return handleEditModeItemAction(player, session, tool);
        }
        if (tool.kind() == EditToolKind.BACK_TO_GLOBAL) {
            return handleEditModeItemAction(player, session, tool);
        }
        if (tool.kind() == EditToolKind.RETURN_TO_BUILDER) {
            return handleEditModeItemAction(player, session, tool);
        }
        if (isRangeTool(tool.kind())) {
            // A range click only records a draft corner and never touches the definition.
            setPendingEditRange(player, session, tool, clickedPos, positionIndex);
            return class_1269.field_5812;
        }
        // Failures such as a missing area or a non-EXPLORE area are logged and shown to the
        // player, not rethrown.
        try {
            applyEditTool(player, session.dungeonId(), tool, clickedPos);
            player.method_43496(class_2561.method_43470("Updated " + tool.kind().name().toLowerCase(Locale.ROOT) + " at " + formatBlockPos(clickedPos)));
            return class_1269.field_5812;
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to apply edit tool {}", tool, exception);
            player.method_43496(ModTexts.tr("selection.failed", exception.getMessage()));
            return class_1269.field_5814;
        }
    }

    private class_1269 handleEditModeItemAction(class_3222 player, EditModeSession session, EditToolUse tool) {
        switch (tool.kind()) {
            case OPEN_AREA_EDITOR -> openAreaEditorMenu(player, session.dungeonId());
            case OPEN_PARTY_POOL_EDITOR -> openPartyPoolEditorMenu(player, session.dungeonId(), 0);
            case OPEN_DUNGEON_SETTINGS -> openDungeonAdjustmentMenu(player, session.dungeonId());
            case OPEN_AREA_SETTINGS -> openAreaSettingsMenu(player, session.dungeonId(), tool.targetId());
            case BACK_TO_GLOBAL -> switchToGlobalEditTools(player, session);
            // The id is taken before edit mode ends so the builder state is sent for the same
            // dungeon.
            case RETURN_TO_BUILDER -> {
                String dungeonId = session.dungeonId();
                stopEditMode(player, false);
                sendDungeonBuilderState(player, dungeonId);
            }
            case SAVE_RANGES -> savePendingEditRanges(player, session);
            case STOP -> stopEditMode(player);
            // Kinds with no item action return a different result from the handled ones.
            default -> {
                return class_1269.field_5811;
            }
        }
        return class_1269.field_5812;
    }

    /**
     * Point tools store the block's centre, one block up, together with two values read from the
     * player.
     */
    private void applyEditTool(class_3222 player, String dungeonId, EditToolUse tool, class_2338 clickedPos) {
        updateDungeonDefinition(player.method_5671(), dungeonId, definition -> {
            DungeonPosition blockPosition = blockMarkerPosition(player, clickedPos);
            switch (tool.kind()) {
                case ENTRY -> definition.setEntry(blockPosition);
                case EXIT -> definition.setExit(blockPosition);
                case JOIN_NPC -> {
                    // The old join NPC is removed before a new one is spawned. The stored UUID
                    // then refers to the new entity.
                    removeExistingJoinNpc(player.field_13995, definition);
                    class_1297 npc = createJoinNpc(player.method_51469(), definition, blockPosition);
                    player.method_51469().method_8649(npc);
                    definition.joinNpc().setEntityUuid(npc.method_5667().toString());
                }
                case AREA_SPAWN -> findAreaOrThrow(definition, tool.targetId()).setSpawn(blockPosition);
                case TRAINER_POS -> findTrainerOrThrow(definition, tool.targetId()).setPosition(blockPosition);
                case EXPLORE_SPAWN -> addExploreSpawnSlot(definition, tool.targetId(), blockPosition, ExploreSpawnPreset.FIXED);
                case EXPLORE_SPAWN_LOOK_AROUND -> addExploreSpawnSlot(definition, tool.targetId(), blockPosition, ExploreSpawnPreset.LOOK_AROUND);
                default -> {
                }
            }
        });
    }

    private boolean isRangeTool(EditToolKind kind) {
        return kind == EditToolKind.DUNGEON_BOUNDS || kind == EditToolKind.AREA_BOUNDS || kind == EditToolKind.GATE_BOUNDS;
    }

    /**
     * The target is checked when the corner is clicked, so an unknown area or gate is rejected at
     * once. It is checked again on save. Each click replaces only its own corner and keeps the
     * other corner from the earlier draft, which may be null.
     */
    private void setPendingEditRange(class_3222 player, EditModeSession session, EditToolUse tool, class_2338 clickedPos, int positionIndex) {
        try {
            validateRangeToolTarget(session.dungeonId(), tool);
            // The key includes targetId, so every area and gate keeps its own draft.
            EditRangeKey key = new EditRangeKey(tool.kind(), tool.targetId());
            EditRangeDraft current = session.pendingRanges().getOrDefault(key, new EditRangeDraft(null, null));
            EditRangeDraft updated = positionIndex == 1
                    ? new EditRangeDraft(clickedPos, current.pos2())
                    : new EditRangeDraft(current.pos1(), clickedPos);
            session.pendingRanges().put(key, updated);
            player.method_43496(class_2561.method_43470("Pending " + rangeLabel(tool) + " pos" + positionIndex + ": " + formatBlockPos(clickedPos)));
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to update pending edit range {}", tool, exception);
            player.method_43496(ModTexts.tr("selection.failed", exception.getMessage()));
        }
    }

    private void validateRangeToolTarget(String dungeonId, EditToolUse tool) {
        Optional<DungeonDefinition> optional = registry.get(dungeonId);
        if (optional.isEmpty()) {
            throw new IllegalArgumentException("Dungeon not found: " + dungeonId);
        }
        DungeonDefinition definition = optional.get();
        switch (tool.kind()) {
            case AREA_BOUNDS -> findAreaOrThrow(definition, tool.targetId());
            case GATE_BOUNDS -> findGateOrThrow(definition, tool.targetId());
            default -> {
            }
        }
    }

    private String rangeLabel(EditToolUse tool) {
        return switch (tool.kind()) {
            case DUNGEON_BOUNDS -> "dungeon bounds";
            case AREA_BOUNDS -> "area " + tool.targetId();
            case GATE_BOUNDS -> "gate " + tool.targetId();
            default -> tool.kind().name().toLowerCase(Locale.ROOT);
        };
    }

    /**
     * All drafts are applied in one definition update. If any target was removed since it was
     * clicked, the exception leaves every draft pending, because clear() only runs after the
     * update succeeds.
     */
    private void savePendingEditRanges(class_3222 player, EditModeSession session) {
        if (session.pendingRanges().isEmpty()) {
            player.method_43496(class_2561.method_43470("No pending range edits."));
            return;
        }
        try {
            updateDungeonDefinition(player.method_5671(), session.dungeonId(), definition -> {
                for (Map.Entry<EditRangeKey, EditRangeDraft> entry : session.pendingRanges().entrySet()) {
                    applyPendingRange(definition, entry.getKey(), entry.getValue());
                }
            });
            // Read the count before clear() empties the map.
            int savedCount = session.pendingRanges().size();
            session.pendingRanges().clear();
            player.method_43496(class_2561.method_43470("Saved range edits: " + savedCount));
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to save pending edit ranges for {}", session.dungeonId(), exception);
            player.method_43496(ModTexts.tr("selection.failed", exception.getMessage()));
        }
    }

    private void applyPendingRange(DungeonDefinition definition, EditRangeKey key, EditRangeDraft draft) {
        // The current box is read first so that a corner missing from the draft can fall back to
        // it.
        DungeonBox current = switch (key.kind()) {
            case DUNGEON_BOUNDS -> definition.bounds();
            case AREA_BOUNDS -> findAreaOrThrow(definition, key.targetId()).bounds();
            case GATE_BOUNDS -> findGateOrThrow(definition, key.targetId()).triggerArea();
            default -> null;
        };
        DungeonBox updated = boxFromDraft(draft, current);
        switch (key.kind()) {
            case DUNGEON_BOUNDS -> definition.setBounds(updated);
            case AREA_BOUNDS -> findAreaOrThrow(definition, key.targetId()).setBounds(updated);
            case GATE_BOUNDS -> findGateOrThrow(definition, key.targetId()).setTriggerArea(updated);
            default -> {
            }
        }
    }

    // Positions missing from the draft fall back to the corners of the current box
    private DungeonBox boxFromDraft(EditRangeDraft draft, DungeonBox current) {
        class_2338 pos1 = draft.pos1() != null ? draft.pos1() : selectionPos1(current);
        class_2338 pos2 = draft.pos2() != null ? draft.pos2() : selectionPos2(current);
        if (pos1 == null && pos2 == null) {
            throw new IllegalArgumentException("Range has no selected positions.");
        }
        if (pos1 == null) {
            pos1 = pos2;
        }
        if (pos2 == null) {
            pos2 = pos1;
        }
        return blockSelectionBox(pos1, pos2);
    }

    /**
     * Example: a click at block (10,64,-3) gives (10.5, 65.0, -2.5).
     */
    private DungeonPosition blockMarkerPosition(class_3222 player, class_2338 clickedPos) {
        return DungeonPosition.of(clickedPos.method_10263() + 0.5D, clickedPos.method_10264() + 1.0D, clickedPos.method_10260() + 0.5D, player.method_36454(), player.method_36455());
    }

    /**
     * Only EXPLORE areas accept slots. New slots use the VISION trigger and show their id as the
     * display name.
     */
    private void addExploreSpawnSlot(DungeonDefinition definition, String areaId, DungeonPosition position, ExploreSpawnPreset preset) {
        DungeonAreaDefinition area = findAreaOrThrow(definition, areaId);
        if (area.type() != DungeonAreaType.EXPLORE) {
            throw new IllegalArgumentException("Explore spawn slots can only be added to EXPLORE areas.");
        }
        String slotId = nextExploreSlotId(area);
        DungeonExploreSlotDefinition slot = new DungeonExploreSlotDefinition();
        slot.setId(slotId);
        slot.setDisplayName(slotId);
        slot.setTrigger(DungeonEncounterTriggerType.VISION);
        slot.setPosition(position);
        applyExploreSpawnPreset(slot, preset);
        area.exploreSlots().add(slot);
    }

    private void applyExploreSpawnPreset(DungeonExploreSlotDefinition slot, ExploreSpawnPreset preset) {
        switch (preset) {
            case FIXED -> {
                // A fixed slot clears every rotation setting and uses a zero interval.
                slot.setRotationDirections(List.of());
                slot.setRotationYaws(List.of());
                slot.setRotationIntervalTicks(0);
            }
            case LOOK_AROUND -> {
                // Cycles through four directions every 60 ticks, which is three seconds at 20
                // ticks per second. Explicit yaws are left empty.
                slot.setRotationDirections(List.of("NORTH", "EAST", "SOUTH", "WEST"));
                slot.setRotationYaws(List.of());
                slot.setRotationIntervalTicks(60);
            }
        }
    }

    /**
     * Produces ids like "cave_slot_3", taking the lowest free index from 1 upward, so indices from
     * removed slots are reused. Blank existing ids are ignored. A blank area id is replaced with
     * "area". Past index 9999 it throws.
     */
    private String nextExploreSlotId(DungeonAreaDefinition area) {
        Set<String> existingIds = new HashSet<>();
        for (DungeonExploreSlotDefinition slot : area.exploreSlots()) {
            if (slot.id() != null && !slot.id().isBlank()) {
                existingIds.add(slot.id());
            }
        }
        String safeAreaId = area.id() != null && !area.id().isBlank() ? area.id() : "area";
        for (int index = 1; index < 10000; index++) {
            String candidate = safeAreaId + "_slot_" + index;
            if (!existingIds.contains(candidate)) {
                return candidate;
            }
        }
        throw new IllegalStateException("No available explore slot id for area: " + safeAreaId);
    }
    /**
     * If the box has no other corner, the result is the clicked block alone.
     */
    private DungeonBox updateBoxPos1(DungeonBox current, class_2338 clickedPos) {
        class_2338 pos2 = selectionPos2(current);
        return pos2 == null ? blockSelectionBox(clickedPos, clickedPos) : blockSelectionBox(clickedPos, pos2);
    }

    private DungeonBox updateBoxPos2(DungeonBox current, class_2338 clickedPos) {
        class_2338 pos1 = selectionPos1(current);
        return pos1 == null ? blockSelectionBox(clickedPos, clickedPos) : blockSelectionBox(pos1, clickedPos);
    }

    /**
     * The min corner of the box is the first selected block.
     */
    private class_2338 selectionPos1(DungeonBox box) {
        if (box == null) {
            return null;
        }
        class_238 aabb = box.toAabb();
        return class_2338.method_49637(aabb.field_1323, aabb.field_1322, aabb.field_1321);
    }

    // The box's max corner is exclusive, so step back one block to get the last selected block
    private class_2338 selectionPos2(DungeonBox box) {
        if (box == null) {
            return null;
        }
        class_238 aabb = box.toAabb();
        // Example: a box spanning 0..3 gives 2, the last block inside it. Math.max stops the
        // corner from falling below the min corner when a side is thinner than one block, e.g. min
        // 5 and max 5.5 gives 5 rather than 4.5.
        return class_2338.method_49637(Math.max(aabb.field_1323, aabb.field_1320 - 1.0D), Math.max(aabb.field_1322, aabb.field_1325 - 1.0D), Math.max(aabb.field_1321, aabb.field_1324 - 1.0D));
    }

    /**
     * Puts the corners in order and adds one block to the max side so both clicked blocks are
     * inside. Example: (5,70,2) and (3,64,8) give min (3,64,2) and max (6,71,9).
     */
    private DungeonBox blockSelectionBox(class_2338 pos1, class_2338 pos2) {
        return DungeonBox.of(
                Math.min(pos1.method_10263(), pos2.method_10263()),
                Math.min(pos1.method_10264(), pos2.method_10264()),
                Math.min(pos1.method_10260(), pos2.method_10260()),
                Math.max(pos1.method_10263(), pos2.method_10263()) + 1.0D,
                Math.max(pos1.method_10264(), pos2.method_10264()) + 1.0D,
                Math.max(pos1.method_10260(), pos2.method_10260()) + 1.0D
        );
    }

    private class_243 lowerCorner(class_2338 pos) {
        return new class_243(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    /**
     * The exclusive far corner, one block beyond the position on each axis.
     */
    private class_243 upperCorner(class_2338 pos) {
        return new class_243(pos.method_10263() + 1.0D, pos.method_10264() + 1.0D, pos.method_10260() + 1.0D);
    }

    private String formatBlockPos(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }

    /**
     * The first area with that id wins. A missing id throws IllegalArgumentException, and callers
     * show its message to the player.
     */
    private DungeonAreaDefinition findAreaOrThrow(DungeonDefinition definition, String areaId) {
        return definition.areas().stream()
                .filter(area -> area.id().equals(areaId))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Area not found: " + areaId));
    }

    private DungeonGateDefinition findGateOrThrow(DungeonDefinition definition, String gateId) {
        return definition.gates().stream()
                .filter(gate -> gate.id().equals(gateId))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Gate not found: " + gateId));
    }

    private DungeonTrainerDefinition findTrainerOrThrow(DungeonDefinition definition, String trainerId) {
        return definition.trainers().stream()
                .filter(trainer -> trainer.id().equals(trainerId))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Trainer not found: " + trainerId));
    }

    /**
     * Same lookup as findTrainerOrThrow, but returns null when nothing matches.
     */
    private DungeonTrainerDefinition findTrainer(DungeonDefinition definition, String trainerId) {
        return definition.trainers().stream()
                .filter(trainer -> trainer.id().equals(trainerId))
                .findFirst()
                .orElse(null);
    }

    private DungeonExploreSlotDefinition findExploreSlotOrThrow(DungeonDefinition definition, String slotId) {
        DungeonExploreSlotDefinition slot = findExploreSlot(definition, slotId);
        if (slot == null) {
            throw new IllegalArgumentException("Explore slot not found: " + slotId);
        }
        return slot;
    }

    // Find the explore slot definition by id across all areas
    private DungeonExploreSlotDefinition findExploreSlot(DungeonDefinition definition, String slotId) {
        for (DungeonAreaDefinition area : definition.areas()) {
            for (DungeonExploreSlotDefinition slot : area.exploreSlots()) {
                // A slot with a null id never matches. The first match in area order wins, and
                // null is returned when no slot has the id.
                if (slot.id() != null && slot.id().equals(slotId)) {
                    return slot;
                }
            }
        }
        return null;
    }

    // Find the effective trainer whose id matches the slot id
    private DungeonTrainerDefinition materializeSlotTrainer(DungeonDefinition definition, DungeonExploreSlotDefinition slot) {
        if (slot == null) {
            return null;
        }

        // The trainer whose id equals the slot id is returned, and the first such trainer wins.
        // The result is null when no effective trainer shares the id.
        for (DungeonTrainerDefinition trainer : DungeonTrainerResolver.effectiveTrainers(definition)) {
            if (trainer.id().equals(slot.id())) {
                return trainer;
            }
        }

        return null;
    }

    private List<DungeonTrainerPartyDefinition> resolvePool(DungeonDefinition definition, DungeonTrainerPoolType poolType) {
        // The switch covers every pool type, so a null poolType throws instead of returning a
        // list.
        return switch (poolType) {
            case MOB -> definition.mobTrainerPool();
            case MINIBOSS -> definition.minibossTrainerPool();
            case BOSS -> definition.bossTrainerPool();
        };
    }

    private List<DungeonPokemonDefinition> captureCurrentParty(class_3222 player) {
        List<DungeonPokemonDefinition> result = new ArrayList<>();
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // Empty party slots are skipped, so positions in the result do not line up with party slot
        // indexes.
        for (int i = 0; i < party.size(); i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon == null) {
                continue;
            }
            result.add(capturePokemon(pokemon));
        }
        return result;
    }

    private List<Pokemon> currentPartyPokemon(class_3222 player) {
        List<Pokemon> result = new ArrayList<>();
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int i = 0; i < party.size(); i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon == null) {
                continue;
            }
            result.add(pokemon);
        }
        return result;
    }

    private DungeonPokemonDefinition capturePokemon(Pokemon pokemon) {
        DungeonPokemonDefinition definition = DungeonPokemonDefinition.create();
        // The species is stored by resource identifier when one exists. Otherwise its name is
        // used.
        definition.setSpecies(pokemon.getSpecies().getResourceIdentifier() != null
                ? pokemon.getSpecies().getResourceIdentifier().toString()
                : pokemon.getSpecies().getName());
        definition.setLevel(pokemon.getLevel());
        // Ability and nature are set only when present. Otherwise the definition keeps whatever
        // create() gave it.
        if (pokemon.getAbility() != null) {
            definition.setAbility(pokemon.getAbility().getName());
        }
        if (pokemon.getNature() != null && pokemon.getNature().getName() != null) {
            definition.setNature(pokemon.getNature().getName().toString());
        }
        if (!pokemon.getHeldItem$common().method_7960()) {
            definition.setHeldItem(class_7923.field_41178.method_10221(pokemon.getHeldItem$common().method_7909()).toString());
        }
        List<String> moves = new ArrayList<>();
        // Null move slots are skipped, so the list can hold fewer moves than there are slots, in
        // the original slot order.
        for (Move move : pokemon.getMoveSet().getMoves()) {
            if (move != null) {
                moves.add(move.getName());
            }
        }
        definition.setMoves(moves);
        definition.setIvs(captureStatSpread(pokemon.getIvs()));
        definition.setEvs(captureStatSpread(pokemon.getEvs()));
        return definition;
    }

    private DungeonStatSpread captureStatSpread(PokemonStats stats) {
        DungeonStatSpread spread = DungeonStatSpread.create();
        // Each stat is read through getOrDefault, so a stat with no stored value still produces a
        // number.
        spread.setHp(stats.getOrDefault(Stats.HP));
        spread.setAttack(stats.getOrDefault(Stats.ATTACK));
        spread.setDefence(stats.getOrDefault(Stats.DEFENCE));
        spread.setSpecialAttack(stats.getOrDefault(Stats.SPECIAL_ATTACK));
        spread.setSpecialDefence(stats.getOrDefault(Stats.SPECIAL_DEFENCE));
        spread.setSpeed(stats.getOrDefault(Stats.SPEED));
        return spread;
    }

    private void appendGateCondition(DungeonGateDefinition gate, DungeonGateConditionDefinition condition) {
        // The conditions are copied into a new list before appending. This works even when the
        // gate's current list cannot be modified, and the setter then replaces the whole list.
        List<DungeonGateConditionDefinition> conditions = new ArrayList<>(gate.conditions());
        conditions.add(condition);
        gate.setConditions(conditions);
    }

    private List<String> evaluateJoinConditionFailures(class_3222 player, DungeonDefinition definition) {
        // The LinkedHashSet drops identical messages while keeping their order. The empty-party
        // failure is always listed first.
        LinkedHashSet<String> failures = new LinkedHashSet<>();

        if (!hasUsableParty(player)) {
            failures.add("Your party must contain at least one Pokemon to enter the dungeon.");
        }

        for (DungeonJoinConditionDefinition condition : definition.joinConditions()) {
            String failure = evaluateJoinConditionFailure(player, condition);
            // A null or blank result means the condition passed.
            if (failure != null && !failure.isBlank()) {
                failures.add(failure);
            }
        }

        return new ArrayList<>(failures);
    }

    private String evaluateJoinConditionFailure(class_3222 player, DungeonJoinConditionDefinition condition) {
        // A null condition, or one without a type, counts as a failure, so it blocks joining
        // instead of being ignored.
        if (condition == null || condition.type() == null) {
            return "Dungeon join condition is invalid.";
        }
        return switch (condition.type()) {
            case SCOREBOARD_COMPARE -> evaluateScoreboardJoinConditionFailure(player, condition);
            case INVENTORY_EMPTY -> isInventoryEmpty(player)
                    ? null
                    : defaultJoinFailureMessage(condition, ModTexts.tr("join_menu.requirements.inventory_empty").getString());
        };
    }

    private boolean isInventoryEmpty(class_3222 player) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            if (!player.method_31548().method_5438(slot).method_7960()) {
                return false;
            }
        }
        return true;
    }

    private String evaluateScoreboardJoinConditionFailure(class_3222 player, DungeonJoinConditionDefinition condition) {
        // A blank objective or a missing comparison is reported as invalid before any scoreboard
        // lookup.
        if (condition.objective() == null || condition.objective().isBlank() || condition.comparison() == null) {
            return "Dungeon join scoreboard condition is invalid.";
        }

        class_2995 scoreboard = player.field_13995.method_3845();
        class_266 objective = scoreboard.method_1170(condition.objective());
        if (objective == null) {
            // A custom failure message replaces this text too, so players may not see which
            // objective is missing.
            return defaultJoinFailureMessage(condition, "Required scoreboard objective was not found: " + condition.objective());
        }

        int currentValue = scoreboard.method_1180(player, objective).method_55409();
        boolean matches = switch (condition.comparison()) {
            case EQUALS -> currentValue == condition.value();
            case GREATER_OR_EQUAL -> currentValue >= condition.value();
            case LESS_OR_EQUAL -> currentValue <= condition.value();
        };

        if (matches) {
            return null;
        }
        return defaultJoinFailureMessage(condition, buildScoreboardJoinFailureMessage(condition, currentValue));
    }

    private String buildScoreboardJoinFailureMessage(DungeonJoinConditionDefinition condition, int currentValue) {
        return "Scoreboard condition not met: "
                + condition.objective()
                + " "
                + describeScoreboardComparison(condition.comparison())
                + " "
                + condition.value()
                + " (current="
                + currentValue
                + ")";
    }

    /**
     * The configured message wins only when it is non-blank. Otherwise the generated text is used.
     */
    private String defaultJoinFailureMessage(DungeonJoinConditionDefinition condition, String fallback) {
        if (condition.failureMessage() != null && !condition.failureMessage().isBlank()) {
            return condition.failureMessage();
        }
        return fallback;
    }

    private String describeJoinConditionForList(DungeonJoinConditionDefinition condition) {
        if (condition == null || condition.type() == null) {
            return "invalid";
        }
        return switch (condition.type()) {
            case SCOREBOARD_COMPARE -> "scoreboard_compare("
                    + condition.objective()
                    + " "
                    + describeScoreboardComparison(condition.comparison())
                    + " "
                    + condition.value()
                    + (condition.failureMessage() == null || condition.failureMessage().isBlank() ? "" : ", message=" + condition.failureMessage())
                    + ")";
            case INVENTORY_EMPTY -> "inventory_empty"
                    + (condition.failureMessage() == null || condition.failureMessage().isBlank() ? "" : "(message=" + condition.failureMessage() + ")");
        };
    }

    private String describeScoreboardComparison(DungeonScoreboardComparison comparison) {
        // A null comparison is shown as "?" so describing a broken condition does not throw.
        if (comparison == null) {
            return "?";
        }
        return switch (comparison) {
            case EQUALS -> "==";
            case GREATER_OR_EQUAL -> ">=";
            case LESS_OR_EQUAL -> "<=";
        };
    }

    private DungeonValidationResult validateDefinition(DungeonDefinition definition) {
        DungeonValidationResult result = new DungeonValidationResult();
        if (definition == null) {
            result.addError("Dungeon definition is missing.");
            return result;
        }

        DungeonPosition joinPosition = resolveJoinPosition(definition);
        if (joinPosition == null) {
            result.addError("Dungeon entry is missing and the first flow area has no spawn.");
        } else {
            DungeonAreaDefinition firstFlowArea = firstValidFlowArea(definition);
            // This warning only fires when a join position was found but the first flow area has
            // no spawn. In that case the position must have come from the dungeon entry.
            if (firstFlowArea != null && firstFlowArea.spawn() == null && definition.entry() != null) {
                result.addWarning("First flow area " + firstFlowArea.id() + " has no spawn. Dungeon entry will be used as a compatibility fallback.");
            }
        }
        if (definition.exit() == null) {
            result.addWarning("Dungeon exit is missing.");
        }
        if (definition.areas().isEmpty()) {
            result.addWarning("No areas are defined.");
        }
        // The effective trainer list is resolved again below. Both calls see the same definition,
        // so the warning and the pool checks agree.
        if (DungeonTrainerResolver.effectiveTrainers(definition).isEmpty()) {
            result.addWarning("No trainers are defined.");
        }
        // This error fires only when every area lacks a usable id. The per-area loop below also
        // reports each missing id, so both errors can appear together.
        if (!definition.areas().isEmpty()
                && definition.areas().stream().noneMatch(area -> area.id() != null && !area.id().isBlank())) {
            result.addError("Dungeon areas are invalid.");
        }
        validateFlowDefinition(definition, result);

        String trainerAreaFailure = validateTrainerAreaAssignments(definition);
        if (trainerAreaFailure != null) {
            result.addError(trainerAreaFailure);
        }

        List<DungeonTrainerDefinition> effectiveTrainers = DungeonTrainerResolver.effectiveTrainers(definition);
        // Mob candidates with a null or blank area id are counted together under "<unassigned>".
        // That key only matches an area whose id is literally "<unassigned>". The LinkedHashMap
        // keeps areas in first-seen trainer order, so errors come out in that order.
        Map<String, Long> mobCandidatesByArea = effectiveTrainers.stream()
                .filter(trainer -> trainer.role().isMobCandidate())
                .collect(Collectors.groupingBy(
                        trainer -> trainer.areaId() == null || trainer.areaId().isBlank() ? "<unassigned>" : trainer.areaId(),
                        LinkedHashMap::new,
                        Collectors.counting()
                ));

        for (Map.Entry<String, Long> entry : mobCandidatesByArea.entrySet()) {
            // Only areas that have at least one mob candidate appear in the map. An area with no
            // candidates at all never triggers this error.
            if (entry.getValue() < 2) {
                result.addError("Area " + entry.getKey() + " requires at least 2 mob candidates.");
            }
        }

        for (DungeonAreaDefinition area : definition.areas()) {
            if (area.type() != DungeonAreaType.EXPLORE || area.healCount() <= 0) {
                continue;
            }
            long candidateCount = mobCandidatesByArea.getOrDefault(area.id(), 0L);
            // Each explore area keeps at least two mob candidates that cannot be turned into
            // heals, so heals are capped at candidates minus 2 and never go below 0. For example,
            // 5 candidates allow 3 heals, and 1 or 2 candidates allow none. An area with no
            // candidates falls to 0 through getOrDefault.
            int maxHealCount = Math.max(0, (int) (candidateCount - 2));
            if (area.healCount() > maxHealCount) {
                result.addError("Area " + area.id() + " healCount is " + area.healCount() + " but max assignable is " + maxHealCount + ".");
            }
        }

        long requiredMobPool = countRequiredMobPoolEntries(definition);
        if (!hasEnoughPoolEntries(definition.mobTrainerPool(), requiredMobPool)) {
            result.addError("Mob trainer pool does not have enough entries. Required=" + requiredMobPool + ", actual=" + definition.mobTrainerPool().size());
        }

        // Trainers flagged as Cobblemon bosses draw nothing from the pools, so they do not raise
        // the required pool size.
        long requiredMinibossPool = effectiveTrainers.stream().filter(trainer -> trainer.role() == DungeonTrainerRole.MINIBOSS && !trainer.isCobblemonBoss()).count();
        if (!hasEnoughPoolEntries(definition.minibossTrainerPool(), requiredMinibossPool)) {
            result.addError("Miniboss trainer pool does not have enough entries. Required=" + requiredMinibossPool + ", actual=" + definition.minibossTrainerPool().size());
        }

        long requiredBossPool = effectiveTrainers.stream().filter(trainer -> trainer.role() == DungeonTrainerRole.BOSS && !trainer.isCobblemonBoss()).count();
        if (!hasEnoughPoolEntries(definition.bossTrainerPool(), requiredBossPool)) {
            result.addError("Boss trainer pool does not have enough entries. Required=" + requiredBossPool + ", actual=" + definition.bossTrainerPool().size());
        }

        for (DungeonAreaDefinition area : definition.areas()) {
            if (area.id() == null || area.id().isBlank()) {
                result.addError("An area is missing id.");
                continue;
            }
            if (area.spawn() == null) {
                result.addWarning("Area " + area.id() + " is missing spawn.");
            }
        }

        for (DungeonGateDefinition gate : definition.gates()) {
            DungeonAreaDefinition destination = findArea(definition, gate.toAreaId());
            if (destination == null) {
                result.addError("Gate " + gate.id() + " destination area was not found: " + gate.toAreaId());
                continue;
            }
            // A missing spawn on a gate destination is an error, while a missing spawn on an area
            // by itself is only a warning.
            if (destination.spawn() == null) {
                result.addError("Gate " + gate.id() + " destination area is missing spawn: " + destination.id());
            }
            if (gate.triggerArea() == null) {
                result.addWarning("Gate " + gate.id() + " has no Gate Bounds / trigger area. Set Gate Bounds in the from-area editor.");
            }
        }

        // Without a current server the world cannot be resolved. It is then reported as not found,
        // and the scoreboard objective checks below are skipped.
        if (currentServer == null || resolveLevel(currentServer, definition.world()) == null) {
            result.addError("Dungeon world not found: " + definition.world());
        }

        for (DungeonJoinConditionDefinition condition : definition.joinConditions()) {
            if (condition == null || condition.type() == null) {
                result.addError("A join condition is invalid.");
                continue;
            }
            if (condition.type() == DungeonJoinConditionType.SCOREBOARD_COMPARE && currentServer != null) {
                class_266 objective = currentServer.method_3845().method_1170(condition.objective());
                if (objective == null) {
                    // A missing objective is only a warning here. At join time the same condition
                    // fails and blocks entry.
                    result.addWarning("Scoreboard objective not found for join condition: " + condition.objective());
                }
            }
        }

        return result;
    }

    private void validateFlowDefinition(DungeonDefinition definition, DungeonValidationResult result) {
        if (definition.areas().isEmpty()) {
            return;
        }

        // Null and blank ids are dropped before lookup, so they produce neither a missing-area
        // warning nor a flow entry.
        List<String> configuredFlow = definition.flowAreaIds().stream()
                .filter(Objects::nonNull)
                .filter(areaId -> !areaId.isBlank())
                .toList();
        if (configuredFlow.isEmpty()) {
            result.addWarning("Dungeon flow is not configured. Initial area will fall back to explore_1, entry bounds, or first area.");
            return;
        }

        List<DungeonAreaDefinition> validFlowAreas = new ArrayList<>();
        Set<String> seenAreaIds = new HashSet<>();
        for (String areaId : configuredFlow) {
            DungeonAreaDefinition area = findArea(definition, areaId);
            if (area == null) {
                result.addWarning("Dungeon flow references missing area: " + areaId);
                continue;
            }
            // A duplicate area is only warned about and is still added. The first and last checks
            // below therefore count repeated areas too.
            if (!seenAreaIds.add(areaId)) {
                result.addWarning("Dungeon flow contains duplicate area: " + areaId);
            }
            validFlowAreas.add(area);
        }

        if (validFlowAreas.isEmpty()) {
            result.addWarning("Dungeon flow has no valid areas. Initial area will fall back to explore_1, entry bounds, or first area.");
            return;
        }

        // With a single valid flow area, that one area is checked both as the first area (EXPLORE)
        // and as the last (BOSS).
        DungeonAreaDefinition first = validFlowAreas.get(0);
        if (first.type() != DungeonAreaType.EXPLORE) {
            result.addWarning("Dungeon flow starts with " + first.id() + " (" + first.type().name() + "), but the first area should be EXPLORE.");
        }

        DungeonAreaDefinition last = validFlowAreas.get(validFlowAreas.size() - 1);
        if (last.type() != DungeonAreaType.BOSS) {
            result.addWarning("Dungeon flow ends with " + last.id() + " (" + last.type().name() + "), but the last area should be BOSS.");
        }
    }

    private boolean hasUsableParty(class_3222 player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int i = 0; i < party.size(); i++) {
            // One non-null slot is enough for a usable party.
            if (party.get(i) != null) {
                return true;
            }
        }
        return false;
    }

    // Reject fixed-level join when a party Pokemon's level is lower than the fixed level
    private String validateFixedLevelJoin(class_3222 player, DungeonDefinition definition) {
        // Outside FIXED mode, party levels are not checked at all.
        if (definition.battleLevelMode() != DungeonBattleLevelMode.FIXED) {
            return null;
        }

        int fixedLevel = definition.fixedLevel();
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int i = 0; i < party.size(); i++) {
            Pokemon pokemon = party.get(i);
            // Empty party slots are skipped. Any level below the fixed level rejects the join, and
            // higher levels are allowed. Only the first failure is reported.
            if (pokemon != null && pokemon.getLevel() < fixedLevel) {
                return "Fixed level mode requires all party Pokemon to be Lv." + fixedLevel + " or higher.";
            }
        }
        return null;
    }

    /**
     * The checks run before any state changes. The cooldown is applied only after the session
     * starts, so a failed join never starts it.
     */
    public boolean join(class_3222 player, String dungeonId) {
        if (sessionsByPlayer.containsKey(player.method_5667())) {
            player.method_43496(ModTexts.tr("dungeon.already_joined"));
            return false;
        }

        Optional<DungeonDefinition> optional = registry.get(dungeonId);
        if (optional.isEmpty()) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return false;
        }

        DungeonDefinition definition = optional.get();

        long cooldownRemainingMillis = getJoinCooldownRemainingMillis(player, definition);
        if (cooldownRemainingMillis > 0L) {
            // Round up to whole seconds, showing at least one
            long remainingSeconds = Math.max(1L, (cooldownRemainingMillis + 999L) / 1000L);
            // For example, 1500 ms remaining shows 2 seconds, and 1 ms shows 1.
            player.method_43496(ModTexts.tr("dungeon.join_cooldown", remainingSeconds));
            return false;
        }

        DungeonPosition joinPosition = resolveJoinPosition(definition);
        if (joinPosition == null) {
            player.method_43496(ModTexts.tr("dungeon.entry_missing"));
            return false;
        }
        if (!hasUsableParty(player)) {
            player.method_43496(ModTexts.tr("party.empty"));
            return false;
        }
        String fixedLevelFailure = validateFixedLevelJoin(player, definition);
        if (fixedLevelFailure != null) {
            player.method_43496(class_2561.method_43470(fixedLevelFailure));
            return false;
        }

        List<String> joinFailures = evaluateJoinConditionFailures(player, definition);
        if (!joinFailures.isEmpty()) {
            for (String failure : joinFailures) {
                player.method_43496(class_2561.method_43470(failure));
            }
            return false;
        }

        String areaAssignmentError = validateTrainerAreaAssignments(definition);
        if (areaAssignmentError != null) {
            player.method_43496(class_2561.method_43470(areaAssignmentError));
            return false;
        }

        DungeonValidationResult validation = validateDefinition(definition);
        if (validation.hasErrors()) {
            for (String error : validation.errors()) {
                player.method_43496(class_2561.method_43470(error));
            }
            return false;
        }

        class_3218 world = resolveLevel(player.field_13995, definition.world());
        // Each session gets its own Random, seeded from the level's random. The same instance is
        // used for the session and for instance activation.
        Random random = new Random(world.field_9229.method_43055());
        DungeonSession session = new DungeonSession(player.method_5667(), definition, random);
        sessionsByPlayer.put(player.method_5667(), session);

        activateDungeonInstance(world, session, random);

        // The inventory is confiscated before teleporting, and leave() and respawn both restore
        // it.
        if (definition.storeInventoryOnJoin()) {
            confiscateInventory(player);
        }

        teleport(player, world, joinPosition);
        applyJoinCooldown(player, definition);
        player.method_43496(ModTexts.tr("dungeon.entered", definition.id()));
        return true;
    }

    /**
     * The spawn of the first valid flow area wins. If that area has no spawn, the dungeon entry is
     * used and later flow areas are not tried.
     */
    private DungeonPosition resolveJoinPosition(DungeonDefinition definition) {
        DungeonAreaDefinition flowArea = firstValidFlowArea(definition);
        if (flowArea != null && flowArea.spawn() != null) {
            return flowArea.spawn();
        }

        return definition.entry();
    }

    /**
     * Blank ids and ids with no matching area are skipped. Returns null when none match.
     */
    private DungeonAreaDefinition firstValidFlowArea(DungeonDefinition definition) {
        for (String areaId : definition.flowAreaIds()) {
            if (areaId == null || areaId.isBlank()) {
                continue;
            }

            DungeonAreaDefinition area = findArea(definition, areaId);
            if (area != null) {
                return area;
            }
        }

        return null;
    }

    private long getJoinCooldownRemainingMillis(class_3222 player, DungeonDefinition definition) {
        // A cooldown of zero or less turns cooldowns off.
        if (definition.joinCooldownSeconds() <= 0 || player.field_13995 == null) {
            return 0L;
        }

        // Cooldowns are stored in the overworld's state, so there is one store for all dungeon
        // worlds.
        DungeonJoinCooldownState state = DungeonJoinCooldownState.get(player.field_13995.method_30002());
        return state.getRemainingMillis(player.method_5667(), definition.id(), System.currentTimeMillis());
    }

    private void applyJoinCooldown(class_3222 player, DungeonDefinition definition) {
        if (definition.joinCooldownSeconds() <= 0 || player.field_13995 == null) {
            return;
        }

        // Multiplying by 1000L keeps the math in long. For example, 300 seconds expires 300000 ms
        // from now.
        long expiresAtMillis = System.currentTimeMillis() + definition.joinCooldownSeconds() * 1000L;
        DungeonJoinCooldownState state = DungeonJoinCooldownState.get(player.field_13995.method_30002());
        state.setCooldown(player.method_5667(), definition.id(), expiresAtMillis);
    }

    /**
     * The session is removed first, so a second call does nothing. The exit teleport needs both an
     * exit and a resolvable level, but the inventory is restored either way.
     */
    private void leave(class_3222 player, boolean failed, class_2561 reason) {
        DungeonSession session = removeSession(player.method_5667());
        if (session == null) {
            return;
        }

        if (session.definition().exit() != null) {
            class_3218 target = resolveLevel(player.field_13995, session.definition().world());
            if (target != null) {
                teleport(player, target, session.definition().exit());
            }
        }
        restoreConfiscatedInventory(player);
        player.method_43496(reason);
        if (failed) {
            playNotificationSound(player, class_3417.field_15008, 0.9F, 0.95F);
            player.method_43496(ModTexts.tr("dungeon.failed"));
        }
    }

    /**
     * The session is removed at once so later ticks skip this player. The world and exit are
     * copied into the pending record because the session is gone when the player respawns.
     */
    private void failOnPlayerDeath(class_3222 player, DungeonSession session) {
        removeSession(player.method_5667());
        DungeonPosition exit = session.definition().exit();
        // Handled once the player respawns
        pendingRespawnFailures.put(player.method_5667(), new PendingRespawnFailure(
                session.definition().world(),
                exit,
                ModTexts.tr("dungeon.died")
        ));
    }

    private void handlePlayerRespawn(class_3222 player) {
        // Removing the entry means it is handled only once. Having no entry means the player did
        // not die inside a dungeon.
        PendingRespawnFailure pendingFailure = pendingRespawnFailures.remove(player.method_5667());
        if (pendingFailure == null) {
            return;
        }

        if (pendingFailure.exit() != null) {
            class_3218 target = resolveLevel(player.field_13995, pendingFailure.worldId());
            // Falls back to the server's overworld when the dungeon world no longer resolves.
            if (target == null) {
                target = player.field_13995.method_30002();
            }
            if (target != null) {
                teleport(player, target, pendingFailure.exit());
            }
        }

        restoreConfiscatedInventory(player);
        player.method_43496(pendingFailure.reason());
        playNotificationSound(player, class_3417.field_15008, 0.9F, 0.95F);
        player.method_43496(ModTexts.tr("dungeon.failed"));
    }

    /**
     * If a reward claim opens, leaving is deferred until the tick loop sees the claim finish.
     */
    private void complete(class_3222 player, DungeonSession session) {
        playNotificationSound(player, class_3417.field_15195, 1.0F, 1.0F);
        if (rewardManager.openRewardClaim(player, session)) {
            return;
        }

        leave(player, false, ModTexts.tr("dungeon.cleared", session.definition().id()));
    }

    private void tick(MinecraftServer server) {
        tickCounter++;

        renderVisionDebug(server);
        renderNpcPlacementDebug(server);
        renderEditModeRanges(server);
        renderEditModeBlockMarkers(server);

        // The keys are copied because the loop removes sessions while iterating. Changing the
        // HashMap during iteration would throw.
        List<UUID> playerIds = new ArrayList<>(sessionsByPlayer.keySet());
        // Vision rotation advances once per dungeon per tick
        Set<String> advancedDungeonIds = new HashSet<>();

        for (UUID playerId : playerIds) {
            class_3222 player = server.method_3760().method_14602(playerId);
            // Read again because a session may already be gone by the time its id is reached.
            DungeonSession session = sessionsByPlayer.get(playerId);
            if (session == null) {
                continue;
            }

            // An offline player's session is dropped without teleporting them or restoring their
            // inventory.
            if (player == null) {
                removeSession(playerId);
                continue;
            }

            // A pending reward claim takes priority over the death and bounds checks. The callback
            // leaves the dungeon as a success once the claim finishes.
            if (rewardManager.tickPendingRewardClaim(player, completionMessage -> leave(player, false, completionMessage))) {
                continue;
            }

            // Death is checked before bounds so a dead player goes through the respawn path rather
            // than leave().
            if (!player.method_5805()) {
                failOnPlayerDeath(player, session);
                continue;
            }

            if (!isInsideDungeon(player, session)) {
                leave(player, true, ModTexts.tr("dungeon.left_bounds"));
                continue;
            }

            if (advancedDungeonIds.add(session.definition().id())) {
                advanceSessionVisionRotation(session);
            }

            // Gates are refreshed even during battle. Rendering, traversal and vision encounters
            // are skipped while the player is in one.
            refreshOpenedGates(player, session);

            boolean inBattle = BattleRegistry.getBattleByParticipatingPlayer(player) != null;

            if (!inBattle) {
                renderSessionVision(player, session);
                renderSessionGates(player, session);
                processGateTraversal(player, session);
            }

            if (inBattle) {
                continue;
            }

            for (DungeonTrainerDefinition trainer : session.trainers()) {
                if (trainer.trigger() != DungeonEncounterTriggerType.VISION) {
                    continue;
                }

                attemptEncounter(player, session, trainer);
            }
        }
    }

    /**
     * These guards repeat startEncounter's so that the cheap checks run before the entity lookup
     * and vision test, which happen every tick.
     */
    private void attemptEncounter(class_3222 player, DungeonSession session, DungeonTrainerDefinition trainer) {
        if (session.isDefeated(trainer.id()) || session.isActive(trainer.id()) || session.isOnCooldown(trainer.id(), tickCounter)) {
            return;
        }

        class_1297 entity = findTrainerEntity(player.field_13995, session.definition().id(), trainer.id());
        if (!(entity instanceof class_1309 trainerEntity) || !trainerEntity.method_5805()) {
            return;
        }

        if (!isInVisionTrigger(player, session, trainer, trainerEntity)) {
            return;
        }

        startEncounter(player, session, trainer, trainerEntity);
    }

    private void renderSessionVision(class_3222 player, DungeonSession session) {
        for (DungeonTrainerDefinition trainer : session.trainers()) {
            if (trainer.trigger() != DungeonEncounterTriggerType.VISION || !trainer.visionVisible()) {
                continue;
            }

            // Defeated and fighting trainers show no cone.
            if (session.isDefeated(trainer.id()) || session.isActive(trainer.id())) {
                continue;
            }

            class_1297 entity = findTrainerEntity(player.field_13995, session.definition().id(), trainer.id());
            if (!(entity instanceof class_1309 trainerEntity) || !trainerEntity.method_5805()) {
                continue;
            }

            // The yaw comes from the rotation that is advanced once per dungeon per tick, so every
            // player sees the same sweep.
            renderVisionCone(player.method_51469(), trainerEntity.method_19538(), currentVisionYaw(session.definition().id(), trainer), trainer.visionRange(), trainer.visionAngle());
        }
    }

    private class_1269 onUseEntity(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity, class_3966 entityHitResult) {
        if (!(player instanceof class_3222 serverPlayer)) {
            return class_1269.field_5811;
        }

        // Only the main hand's click is handled here, so one click is processed once; the off
        // hand's is passed on untouched.
        if (hand != class_1268.field_5808) {
            return class_1269.field_5811;
        }

        // Checked before the join NPC lookup so that staff holding the cleaner remove the NPC
        // instead of opening its menu.
        if (serverPlayer.method_5998(hand).method_31574(Cobblemondungeon.JOIN_NPC_CLEANER)) {
            return cleanJoinNpcWithItem(serverPlayer, entity);
        }

        String joinNpcDungeonId = joinNpcDungeonIds.get(entity.method_5667());
        if (joinNpcDungeonId != null) {
            facePlayer(entity, serverPlayer);
            openJoinNpcMenu(serverPlayer, joinNpcDungeonId);
            return class_1269.field_5812;
        }

        DungeonSession session = sessionsByPlayer.get(serverPlayer.method_5667());
        if (session == null) {
            return class_1269.field_5811;
        }

        TrainerReference trainerRef = findTrainerReference(entity.method_5667());
        // A trainer from another dungeon, or an entity that is not a trainer, consumes the click
        // without starting anything.
        if (trainerRef == null || !session.definition().id().equals(trainerRef.dungeonId())) {
            return class_1269.field_5812;
        }

        DungeonTrainerDefinition trainer = session.trainer(trainerRef.trainerId());
        if (trainer == null) {
            return class_1269.field_5812;
        }

        if (!(entity instanceof class_1309 livingEntity)) {
            return class_1269.field_5812;
        }

        // Vision trainers can also be challenged by clicking them directly.
        if (trainer.trigger() == DungeonEncounterTriggerType.INTERACT
                || trainer.trigger() == DungeonEncounterTriggerType.VISION) {
            startEncounter(serverPlayer, session, trainer, livingEntity);
        }

        return class_1269.field_5812;
    }

    private class_1269 cleanJoinNpcWithItem(class_3222 player, class_1297 entity) {
        class_2168 source = player.method_5671();
        // The permission check comes first so players without it learn nothing about the entity.
        if (!canUseStaffCommand(source, COMMAND_MANAGE_PERMISSION)) {
            player.method_43496(ModTexts.tr("npc.cleaner.no_permission"));
            return class_1269.field_5814;
        }

        if (!entity.method_5752().contains(JOIN_NPC_TAG)) {
            player.method_43496(ModTexts.tr("npc.cleaner.not_join_npc"));
            return class_1269.field_5814;
        }

        UUID entityId = entity.method_5667();
        // The entity is discarded even without a mapping. In that case it is reported as an
        // orphan.
        String dungeonId = joinNpcDungeonIds.remove(entityId);
        entity.method_31472();
        if (dungeonId == null) {
            player.method_43496(ModTexts.tr("npc.cleaner.removed_orphan"));
        } else {
            clearJoinNpcReference(player, dungeonId, entityId);
            player.method_43496(ModTexts.tr("npc.cleaner.removed", dungeonId));
        }
        return class_1269.field_5812;
    }

    private void clearJoinNpcReference(class_3222 player, String dungeonId, UUID entityId) {
        DungeonDefinition definition = registry.get(dungeonId).orElse(null);
        if (definition == null) {
            return;
        }

        String savedEntityId = definition.joinNpc().entityUuid();
        // The saved reference is cleared only if it still points at this entity.
        if (savedEntityId == null || !savedEntityId.equals(entityId.toString())) {
            return;
        }

        // The field is cleared before saving, and the bindings are rebuilt only after a successful
        // save.
        definition.joinNpc().setEntityUuid(null);
        try {
            registry.save(definition);
            refreshJoinNpcBindings();
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to clear join NPC reference for dungeon {}", dungeonId, exception);
            player.method_43496(ModTexts.tr("dungeon.save_failed", exception.getMessage()));
        }
    }

    /**
     * Trainer and join NPC entities cannot be attacked by anyone, whether or not the attacker is
     * in a dungeon.
     */
    private class_1269 onAttackEntity(class_1657 player, class_1937 world, class_1268 hand, class_1297 entity, class_3966 entityHitResult) {
        if (findTrainerReference(entity.method_5667()) != null || joinNpcDungeonIds.containsKey(entity.method_5667())) {
            return class_1269.field_5814;
        }

        return class_1269.field_5811;
    }

    /**
     * The guards repeat here because clicks call this method directly, bypassing attemptEncounter.
     */
    private void startEncounter(class_3222 player, DungeonSession session, DungeonTrainerDefinition trainer, class_1309 trainerEntity) {
        if (session.isDefeated(trainer.id()) || session.isActive(trainer.id()) || session.isOnCooldown(trainer.id(), tickCounter)) {
            return;
        }

        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
            return;
        }

        // The lock is keyed by dungeon id and trainer id, so the same trainer entity cannot fight
        // two players from separate sessions of one dungeon at once.
        if (!lockTrainer(session.definition().id(), trainer.id(), player.method_5667())) {
            player.method_43496(ModTexts.tr("battle.trainer_busy"));
            return;
        }

        session.markActive(trainer.id());
        // The 40-tick cooldown is set before the battle starts and is not cleared on failure. A
        // failed start therefore also blocks retries for two seconds at the normal 20 ticks per
        // second, which stops vision trainers from retrying every tick.
        session.setCooldown(trainer.id(), tickCounter + 40L);

        try {
            // The Cobblemon boss path returns inside the try, so an exception thrown while
            // building that battle is rolled back by the same catch.
            if (trainer.isCobblemonBoss() && trainerEntity instanceof PokemonEntity pokemonEntity) {
                startDirectPokemonEncounter(player, session, trainer, pokemonEntity);
                return;
            }

            // Party levels are fixed before the team is built, and the catch restores them if the
            // start fails.
            applyFixedLevelParty(player, session.definition());
            TrainerPlayer playerTrainer = new TrainerPlayer(player);
            Pokemon[] team = createTeam(session, trainer, player);
            TrainerNPC trainerNpc = new TrainerNPC(
                    Text.literal(resolveTrainerName(session, trainer)),
                    team,
                    new TrainerBag(),
                    new DungeonBattleAI(),
                    trainerEntity
            );

            UUID battleId = BattleIntegrationManager.battleManager().startBattle(
                    List.of(playerTrainer),
                    List.of(trainerNpc),
                    BattleFormat.GEN_9_SINGLES,
                    BattleIntegrationManager.battleManager().getDefaultRules()
            );
            sendTrainerBossPhasePayloads(player, session, trainer, battleId);
            // The context is registered only after the start and payloads succeed, so the catch
            // has no entry to remove.
            battles.put(battleId, EncounterBattleContext.trainerBattle(battleId, player.method_5667(), session.definition().id(), trainer.id()));
        } catch (Exception exception) {
            restoreFixedLevelParty(player);
            session.clearActive(trainer.id());
            unlockTrainer(session.definition().id(), trainer.id());
            Cobblemondungeon.LOGGER.error("Failed to start encounter for trainer {}", trainer.id(), exception);
            player.method_43496(ModTexts.tr("battle.start_failed"));
        }
    }

    private void startDirectPokemonEncounter(class_3222 player, DungeonSession session, DungeonTrainerDefinition trainer, PokemonEntity pokemonEntity) {
        applyFixedLevelParty(player, session.definition());
        Pokemon bossPokemon = pokemonEntity.getPokemon();
        // The original ability is captured before any swap so it can be put back after the battle
        // or on a start error.
        Ability originalAbility = bossPokemon.getAbility();
        int bossHpPhases = trainer.bossHpPhases();
        int bossStatBoostStage = trainer.bossStatBoostStage();
        // A null id leaves the boss with its own ability.
        String bossAbilityId = DungeonPokemonFactory.bossAbilityId(bossHpPhases, bossStatBoostStage);
        if (bossAbilityId != null) {
            bossPokemon.setAbility$common(Abilities.getOrDummy(bossAbilityId).create(false, Priority.NORMAL));
        }
        BattleBuilder.INSTANCE.pve(player, pokemonEntity)
                .ifSuccessful(battle -> onDirectBossBattleStarted(pokemonEntity, bossHpPhases, player,
                        bossPokemon, session, trainer, originalAbility, battle))
                .ifErrored(error -> onDirectBossBattleStartFailed(bossPokemon, originalAbility, player,
                        session, trainer, error));
    }

    private void restoreDirectBossAbility(EncounterBattleContext context) {
        // Trainer battles carry no direct boss Pokémon, so there is nothing to restore for them.
        if (context.directBossPokemon() == null || context.originalBossAbility() == null) {
            return;
        }
        context.directBossPokemon().setAbility$common(context.originalBossAbility());
    }

    private void sendTrainerBossPhasePayloads(class_3222 player, DungeonSession session, DungeonTrainerDefinition trainer, UUID battleId) {
        DungeonTrainerPartyDefinition party = partyFor(session.definition().id(), trainer.id());
        if (party == null || party.party().isEmpty()) {
            return;
        }
        // The lookup goes through the player, so payloads are sent only if the player's current
        // battle is the one just started.
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        if (battle == null || !battleId.equals(battle.getBattleId())) {
            return;
        }

        BattleActor npcActor = null;
        for (BattleActor actor : battle.getActors()) {
            if (actor.getType() == ActorType.NPC) {
                npcActor = actor;
                break;
            }
        }
        if (npcActor == null) {
            return;
        }

        // Party definitions line up with the NPC's battle team by index
        int sendCount = Math.min(npcActor.getPokemonList().size(), party.party().size());
        for (int i = 0; i < sendCount; i++) {
            DungeonPokemonDefinition def = party.party().get(i);
            int hpPhases = def.bossHpPhases();
            // Only Pokémon with more than one HP phase get a payload.
            if (hpPhases <= 1) {
                continue;
            }
            BattlePokemon battlePokemon = npcActor.getPokemonList().get(i);
            ServerPlayNetworking.send(player, new DungeonBossPhasePayload(
                    battleId,
                    battlePokemon.getUuid(),
                    hpPhases,
                    hpPhases
            ));
        }
    }

  /**
   * Levels are only overridden for FIXED dungeons, and only when no snapshot exists yet. Without
   * the snapshot check, a second call would record the already-fixed levels as the originals, and
   * the real levels could never be restored.
   */
  private void applyFixedLevelParty(class_3222 player, DungeonDefinition definition) {
    if (definition.battleLevelMode() != DungeonBattleLevelMode.FIXED
        || fixedLevelPartySnapshots.containsKey(player.method_5667())) {
      return;
    }

    PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
    Map<Integer, Integer> originalLevels = new HashMap<>();
    int fixedLevel = definition.fixedLevel();

    for (int slot = 0; slot < party.size(); slot++) {
      Pokemon pokemon = party.get(slot);
      if (pokemon != null) {
        originalLevels.put(slot, pokemon.getLevel());
        pokemon.setLevel(fixedLevel);
      }
    }

    // An empty party stores no snapshot, so a later restore does nothing and a later apply call
    // can try again.
    if (!originalLevels.isEmpty()) {
      fixedLevelPartySnapshots.put(player.method_5667(), new FixedLevelPartySnapshot(originalLevels));
    }
  }

  private void restoreFixedLevelParty(class_3222 player) {
    // The snapshot is removed before restoring, so each snapshot is applied at most once. Levels
    // are restored by slot index, so whatever Pokemon sits in that slot at restore time gets the
    // stored level. Slots that are now empty are skipped.
    FixedLevelPartySnapshot snapshot = fixedLevelPartySnapshots.remove(player.method_5667());
    if (snapshot == null) {
      return;
    }

    PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
    for (Map.Entry<Integer, Integer> entry : snapshot.originalLevels().entrySet()) {
      Pokemon pokemon = party.get(entry.getKey());
      if (pokemon != null) {
        pokemon.setLevel(entry.getValue());
      }
    }

    party.initialize();
  }

  private void refreshOpenedGates(class_3222 player, DungeonSession session) {
    for (DungeonGateDefinition gate : session.definition().gates()) {
      // Gates without an id cannot be tracked as opened, so they never open through this refresh.
      if (gate.id() == null || gate.id().isBlank()) {
        continue;
      }

      if (session.isGateOpened(gate.id())) {
        continue;
      }

      // A gate opens once and stays open, so the message and sound play only once for each gate.
      if (areGateConditionsMet(session, gate)) {
        session.openGate(gate.id());
        player.method_43496(ModTexts.tr("gate.opened", gate.id()));
        playNotificationSound(player, class_3417.field_14793.comp_349(), 1.0F, 1.1F);
      }
    }
  }

  private boolean areGateConditionsMet(DungeonSession session, DungeonGateDefinition gate) {
    // A gate with no conditions opens on the first refresh.
    if (gate.conditions().isEmpty()) {
      return true;
    }

    for (DungeonGateConditionDefinition condition : gate.conditions()) {
      if (!isGateConditionMet(session, gate, condition)) {
        return false;
      }
    }

    return true;
  }

  private boolean isGateConditionMet(
      DungeonSession session,
      DungeonGateDefinition gate,
      DungeonGateConditionDefinition condition
  ) {
    return switch (condition.type()) {
      case DEFEAT_TRAINER -> condition.trainerId() != null && session.isDefeated(condition.trainerId());
      case DEFEAT_ROLE -> condition.role() != null && session.trainers().stream()
          .filter(trainer -> condition.areaId() == null || condition.areaId().isBlank() || condition.areaId().equals(trainer.areaId()))
          .anyMatch(trainer -> roleFor(session.definition().id(), trainer.id()) == condition.role() && session.isDefeated(trainer.id()));
      // The area falls back to the gate's fromAreaId. If both are blank, trainers in all areas are
      // counted. A count of 0 or less is always met.
      case DEFEAT_TRAINERS_COUNT -> countDefeatedTrainersInArea(session, resolveConditionAreaId(gate, condition)) >= condition.count();
      case HAS_FLAG -> condition.flag() != null && session.hasFlag(condition.flag());
    };
  }

  private class_2561 describeFirstUnmetGateCondition(DungeonSession session, DungeonGateDefinition gate) {
    for (DungeonGateConditionDefinition condition : gate.conditions()) {
      if (!isGateConditionMet(session, gate, condition)) {
        return describeGateCondition(session, gate, condition);
      }
    }

    // This is reached when every condition is already met but the gate has not been opened yet.
    return ModTexts.tr("gate.closed");
  }

  private class_2561 describeGateCondition(
      DungeonSession session,
      DungeonGateDefinition gate,
      DungeonGateConditionDefinition condition
  ) {
    return switch (condition.type()) {
      case DEFEAT_TRAINER -> ModTexts.tr("gate.requirement.defeat_trainer", condition.trainerId());
      case DEFEAT_ROLE -> ModTexts.tr("gate.requirement.defeat_role", String.valueOf(condition.role()).toLowerCase(Locale.ROOT));
      case DEFEAT_TRAINERS_COUNT -> {
        String areaId = resolveConditionAreaId(gate, condition);
        long defeated = countDefeatedTrainersInArea(session, areaId);
        yield ModTexts.tr("gate.requirement.defeat_trainers_count", areaId, defeated, condition.count());
      }
      case HAS_FLAG -> ModTexts.tr("gate.requirement.has_flag", condition.flag());
    };
  }

  private String resolveConditionAreaId(DungeonGateDefinition gate, DungeonGateConditionDefinition condition) {
    // The condition's own area takes precedence over the gate's source area.
    if (condition.areaId() != null && !condition.areaId().isBlank()) {
      return condition.areaId();
    }

    return gate.fromAreaId();
  }

  private long countDefeatedTrainersInArea(DungeonSession session, String areaId) {
    return session.trainers().stream()
        .filter(trainer -> areaId == null || areaId.isBlank() || areaId.equals(trainer.areaId()))
        .filter(trainer -> session.isDefeated(trainer.id()))
        .count();
  }

  private void processGateTraversal(class_3222 player, DungeonSession session) {
    if (session.currentAreaId() == null) {
      return;
    }

    for (DungeonGateDefinition gate : session.definition().gates()) {
      if (gate.triggerArea() == null || !session.currentAreaId().equals(gate.fromAreaId()) || !intersectsGate(player, gate)) {
        continue;
      }

      // Only the first gate in the current area that the player overlaps is handled per call, open
      // or closed. A closed gate's message is throttled to once every 40 ticks for each session.
      if (!session.isGateOpened(gate.id())) {
        if (tickCounter >= session.gateMessageCooldownUntil()) {
          player.method_43496(describeFirstUnmetGateCondition(session, gate));
          playNotificationSound(player, class_3417.field_15008, 0.9F, 0.95F);
          session.setGateMessageCooldownUntil(tickCounter + 40);
        }
        return;
      }

      transitionToArea(player, session, gate.toAreaId());
      return;
    }
  }

  private void transitionToArea(class_3222 player, DungeonSession session, String areaId) {
    DungeonAreaDefinition area = findArea(session.definition(), areaId);
    // A missing destination or spawn leaves the session in its current area.
    if (area == null) {
      player.method_43496(ModTexts.tr("gate.destination_missing", areaId));
      return;
    }

    if (area.spawn() == null) {
      player.method_43496(ModTexts.tr("gate.spawn_missing", area.id()));
      return;
    }

    session.setCurrentAreaId(area.id());
    class_3218 level = resolveLevel(player.field_13995, session.definition().world());
    if (level != null) {
      teleport(player, level, area.spawn());
    }
    playNotificationSound(player, class_3417.field_14890, 0.8F, 1.0F);
    player.method_43496(ModTexts.tr("gate.moved_area", area.id()));
  }

  private boolean intersectsGate(class_3222 player, DungeonGateDefinition gate) {
    return gate.triggerArea().toAabb().method_994(player.method_5829());
  }

  private void renderSessionGates(class_3222 player, DungeonSession session) {
    if (session.currentAreaId() == null) {
      return;
    }

    for (DungeonGateDefinition gate : session.definition().gates()) {
      if (!session.currentAreaId().equals(gate.fromAreaId()) || gate.triggerArea() == null) {
        continue;
      }

      renderGatePlane(player.method_51469(), gate.triggerArea(), class_2398.field_11214);
    }
  }

  private DungeonAreaDefinition findArea(DungeonDefinition definition, String areaId) {
    if (areaId == null) {
      return null;
    }

    return definition.areas().stream()
        .filter(area -> areaId.equals(area.id()))
        .findFirst()
        .orElse(null);
  }

  private class_2561 buildHintMessage(DungeonSession session, DungeonTrainerDefinition hintTrainer) {
    DungeonTrainerDefinition keyTrainer = keyTrainer(session.definition().id(), session, hintTrainer.areaId());
    if (keyTrainer == null || keyTrainer.position() == null || hintTrainer.position() == null) {
      return ModTexts.tr("hint.none");
    }

    if (session.isDefeated(keyTrainer.id())) {
      return ModTexts.tr("hint.key_defeated");
    }

    return buildDirectionalHintMessage(hintTrainer, keyTrainer);
  }

  private class_2561 buildDirectionalHintMessage(DungeonTrainerDefinition hintTrainer, DungeonTrainerDefinition keyTrainer) {
    double dx = keyTrainer.position().x() - hintTrainer.position().x();
    double dz = keyTrainer.position().z() - hintTrainer.position().z();
    // Within 1 block on both axes, the key trainer is reported as very close instead of giving a
    // direction.
    if (Math.abs(dx) < 1.0 && Math.abs(dz) < 1.0) {
      return ModTexts.tr("hint.very_close");
    }

    // Negative Z counts as north and positive X as east. An axis is named only when it differs by
    // more than 1 block. For example, dx=5 and dz=-12 give "north-east" at 13 blocks. dx=1.0 and
    // dz=0.2 give no direction, so only "1 blocks" is reported.
    String northSouth = dz < -1.0 ? "north" : dz > 1.0 ? "south" : "";
    String eastWest = dx > 1.0 ? "east" : dx < -1.0 ? "west" : "";
    String direction = (northSouth + ((!northSouth.isEmpty() && !eastWest.isEmpty()) ? "-" : "") + eastWest).trim();
    double distance = Math.sqrt(dx * dx + dz * dz);
    // The rounded distance is clamped to at least 1, so the message never says 0 blocks.
    int distanceBlocks = Math.max(1, (int) Math.round(distance));
    return direction.isEmpty()
        ? ModTexts.tr("hint.distance_only", ModTexts.tr("hint.distance.blocks", distanceBlocks))
        : ModTexts.tr("hint.directional", ModTexts.tr("hint.direction." + direction), ModTexts.tr("hint.distance.blocks", distanceBlocks));
  }

  /**
   * This returns the first problem found as a message, or null when the definition passes. Areas
   * with blank ids are not indexed, so a trainer that references one fails as missing. With
   * duplicate area ids, the last one wins.
   */
  private String validateTrainerAreaAssignments(DungeonDefinition definition) {
    Map<String, DungeonAreaDefinition> areaById = new LinkedHashMap<>();
    for (DungeonAreaDefinition area : definition.areas()) {
      if (area.id() != null && !area.id().isBlank()) {
        areaById.put(area.id(), area);
      }
    }

    for (DungeonTrainerDefinition trainer : definition.trainers()) {
      if (trainer.areaId() == null || trainer.areaId().isBlank()) {
        return "Trainer " + trainer.id() + " is missing areaId.";
      }

      DungeonAreaDefinition area = areaById.get(trainer.areaId());
      if (area == null) {
        return "Trainer " + trainer.id() + " references missing area: " + trainer.areaId();
      }

      DungeonAreaType type = area.type();
      if (trainer.role() == DungeonTrainerRole.MINIBOSS && type != DungeonAreaType.MINIBOSS) {
        return "Miniboss trainer " + trainer.id() + " must be placed in a MINIBOSS area.";
      }

      if (trainer.role() == DungeonTrainerRole.BOSS && type != DungeonAreaType.BOSS) {
        return "Boss trainer " + trainer.id() + " must be placed in a BOSS area.";
      }

      // Every role other than MINIBOSS and BOSS must be in an EXPLORE area.
      if (trainer.role() != DungeonTrainerRole.MINIBOSS
          && trainer.role() != DungeonTrainerRole.BOSS
          && type != DungeonAreaType.EXPLORE) {
        return "Trainer " + trainer.id() + " with role " + trainer.role().name() + " must be placed in an EXPLORE area.";
      }
    }

    for (DungeonAreaDefinition area : definition.areas()) {
      if (area.type() != DungeonAreaType.EXPLORE) {
        continue;
      }

      for (DungeonExploreSlotDefinition slot : area.exploreSlots()) {
        if (slot.position() == null) {
          return "Explore slot in area " + area.id() + " is missing position.";
        }
      }
    }

    return null;
  }

  private void activateDungeonInstance(class_3218 level, DungeonSession session, Random random) {
    // One instance is shared per dungeon id by every participant. Only the first activation that
    // creates at least one trainer spawns entities. If every spawn failed, the map stays empty and
    // the next activation tries again.
    ActiveDungeonInstance instance = activeDungeonInstances.computeIfAbsent(
        session.definition().id(),
        ignored -> ActiveDungeonInstance.create(session.definition(), random)
    );

    instance.participantIds().add(session.playerId());
    if (!instance.trainerEntityIds().isEmpty()) {
      return;
    }

    for (DungeonTrainerDefinition trainer : session.trainers()) {
      if (trainer.position() == null) {
        continue;
      }

      class_1297 entity = createTrainerEntity(level, session, trainer);
      if (entity == null) {
        continue;
      }

      instance.trainerEntityIds().put(trainer.id(), entity.method_5667());
      if (!trainer.resolvedRotationYaws().isEmpty()) {
        instance.rotationIndexes().put(trainer.id(), 0);
        // The first rotation is scheduled at least 1 tick ahead, even when the configured interval
        // is 0 or negative.
        instance.nextRotationTicks().put(trainer.id(), tickCounter + Math.max(1, trainer.rotationIntervalTicks()));
        applyTrainerRotation(entity, currentVisionYaw(session.definition().id(), trainer));
      }
    }
  }

  private class_1297 createTrainerEntity(class_3218 level, DungeonSession session, DungeonTrainerDefinition trainer) {
    if (trainer.isCobblemonBoss()) {
      return createCobblemonBossEntity(level, session, trainer);
    }

    NPCEntity npc = createNpc(level, session, trainer);
    level.method_8649(npc);
    return npc;
  }

  private PokemonEntity createCobblemonBossEntity(class_3218 level, DungeonSession session, DungeonTrainerDefinition trainer) {
    Pokemon pokemon = DungeonPokemonFactory.create(trainer.cobblemonBoss());
    // The player may be offline, in which case null is passed when resolving the level.
    class_3222 player = currentServer == null ? null : currentServer.method_3760().method_14602(session.playerId());
    Integer overrideLevel = resolveTrainerLevel(session.definition(), player);
    if (overrideLevel != null) {
      pokemon.setLevel(overrideLevel);
      // After a level override, health is reset to the new maximum so the boss starts at full HP.
      pokemon.setCurrentHealth(pokemon.getMaxHealth());
    }
    PokemonEntity entity = pokemon.sendOut(
        level,
        new class_243(trainer.position().x(), trainer.position().y(), trainer.position().z()),
        null,
        spawned -> keepSentOutBoss(spawned)
    );
    // The boss spawn can be canceled. A null result makes the caller skip this trainer.
    if (entity == null) {
      Cobblemondungeon.LOGGER.error("Cobblemon canceled spawning dungeon boss {}", trainer.id());
      return null;
    }

    float initialYaw = trainer.visionYaw();
    entity.method_36456(initialYaw);
    entity.method_36457(trainer.position().pitch());
    entity.method_5847(initialYaw);
    entity.method_5636(initialYaw);
    entity.method_5684(true);
    entity.method_5971();
    entity.setCountsTowardsSpawnCap(false);
    // Each entity gets a dungeon-wide tag and a per-trainer tag, for example
    // "cobblemondungeon:trainer:d1" and "cobblemondungeon:trainer:d1:t2".
    entity.method_5780(dungeonTrainerTag(session.definition().id()));
    entity.method_5780(dungeonTrainerTag(session.definition().id(), trainer.id()));
    return entity;
  }

  private NPCEntity createNpc(class_3218 level, DungeonSession session, DungeonTrainerDefinition trainer) {
    NPCEntity npc = new NPCEntity(level);
    float initialYaw = trainer.visionYaw();
    npc.setNpc(resolveNpcClass(trainer.npcClass()));
    npc.method_5814(trainer.position().x(), trainer.position().y(), trainer.position().z());
    npc.method_36456(initialYaw);
    npc.method_36457(trainer.position().pitch());
    npc.method_5847(initialYaw);
    npc.method_5665(class_2561.method_43470(resolveVisibleTrainerName(session.definition().id(), trainer)));
    npc.method_5880(true);
    npc.method_5684(true);
    npc.method_5780(dungeonTrainerTag(session.definition().id()));
    npc.method_5780(dungeonTrainerTag(session.definition().id(), trainer.id()));
    npc.setSkill(trainer.skill());
    npc.setMovable(false);

    NPCBattleConfiguration configuration = new NPCBattleConfiguration();
    // Challenging is turned off in the NPC's own battle configuration.
    configuration.setCanChallenge(false);
    npc.setBattle(configuration);

    NPCPartyStore partyStore = new NPCPartyStore(npc);
    class_3222 player = currentServer == null ? null : currentServer.method_3760().method_14602(session.playerId());
    Pokemon[] team = createTeam(session, trainer, player);
    for (int i = 0; i < team.length; i++) {
      // Team members fill party slots in array order, starting at slot 0.
      partyStore.set(i, team[i]);
    }
    partyStore.initialize();
    npc.setParty(partyStore);
    // The NPC level is at least 1, even when the team's average comes out as 0.
    npc.initialize(Math.max(1, averageLevel(team)));
    if (trainer.texture() != null && !trainer.texture().isBlank()) {
      DungeonNpcTextureApplier.applyTexture(npc, trainer.texture(), trainer.id());
    }
    return npc;
  }

  private String dungeonTrainerTag(String dungeonId) {
    return DUNGEON_TRAINER_TAG_PREFIX + dungeonId;
  }

  private String dungeonTrainerTag(String dungeonId, String trainerId) {
    return DUNGEON_TRAINER_TAG_PREFIX + dungeonId + ":" + trainerId;
  }

  private void advanceSessionVisionRotation(DungeonSession session) {
    ActiveDungeonInstance instance = activeDungeonInstances.get(session.definition().id());
    if (instance == null) {
      return;
    }

    for (DungeonTrainerDefinition trainer : session.trainers()) {
      List<Float> rotationYaws = trainer.resolvedRotationYaws();
      // Rotation needs a positive interval and at least two yaws. A single yaw is only applied
      // once, at spawn.
      if (trainer.rotationIntervalTicks() <= 0 || rotationYaws.size() < 2) {
        continue;
      }

      if (tickCounter < instance.nextRotationTicks().getOrDefault(trainer.id(), 0L)) {
        continue;
      }

      // The index wraps around the yaw list. For example, with yaws [0, 90, 180] and current index
      // 2, the next index is 0. A trainer with no recorded schedule defaults to tick 0, so it is
      // due at once.
      int nextIndex = (instance.rotationIndexes().getOrDefault(trainer.id(), 0) + 1) % rotationYaws.size();
      instance.rotationIndexes().put(trainer.id(), nextIndex);
      // The schedule advances even when the entity is missing or dead, so a respawned entity picks
      // up the cycle where it would be.
      instance.nextRotationTicks().put(trainer.id(), tickCounter + trainer.rotationIntervalTicks());

      // This needs currentServer to be set and throws NullPointerException if it is not.
      class_1297 entity = findTrainerEntity(Objects.requireNonNull(currentServer), session.definition().id(), trainer.id());
      if (entity != null && entity.method_5805()) {
        applyTrainerRotation(entity, rotationYaws.get(nextIndex));
      }
    }
  }

  private String resolveTrainerName(DungeonSession session, DungeonTrainerDefinition trainer) {
    DungeonTrainerPartyDefinition assignedParty = partyFor(session.definition().id(), trainer.id());
    return assignedParty != null ? assignedParty.displayName() : trainer.displayName();
  }

  private String resolveVisibleTrainerName(String dungeonId, DungeonTrainerDefinition trainer) {
    DungeonTrainerPartyDefinition assignedParty = partyFor(dungeonId, trainer.id());
    String baseName = assignedParty != null ? assignedParty.displayName() : trainer.displayName();
    // Roles without a label produce no suffix. Otherwise the name reads, for example, "Name
    // [Boss]".
    String label = trainerRoleLabel(roleFor(dungeonId, trainer.id()));
    return label == null ? baseName : baseName + " [" + label + "]";
  }

  private String resolveVisibleTrainerName(DungeonSession session, DungeonTrainerDefinition trainer) {
    String baseName = resolveTrainerName(session, trainer);
    String label = trainerRoleLabel(roleFor(session.definition().id(), trainer.id()));
    return label == null ? baseName : baseName + " [" + label + "]";
  }

  private String trainerRoleLabel(DungeonTrainerRole role) {
    return switch (role) {
      case HINT -> "Hint";
      case HEAL -> "Heal";
      case MINIBOSS -> "Miniboss";
      case BOSS -> "Boss";
      // Roles not listed here get no bracketed label.
      default -> null;
    };
  }

  private void notifyProgress(class_3222 player, class_2561 message, class_3414 sound, float pitch) {
    player.method_43496(message);
    playNotificationSound(player, sound, 1.0F, pitch);
  }

  private void playNotificationSound(class_3222 player, class_3414 sound, float volume, float pitch) {
    player.method_17356(sound, class_3419.field_15248, volume, pitch);
  }

    /**
     * True only when the Pokémon, matched by UUID, is in the party of an online player whose
     * dungeon disables experience or uses FIXED levels. Null input, a missing server and offline
     * players all count as no match.
     */
    private boolean shouldCancelExperience(Pokemon pokemon) {
        if (pokemon == null) {
            return false;
        }

        for (DungeonSession session : this.sessionsByPlayer.values()) {
            if (!session.definition().disableExperience() && session.definition().battleLevelMode() != DungeonBattleLevelMode.FIXED) {
                continue;
            }

            class_3222 player = this.currentServer == null ? null : this.currentServer.method_3760().method_14602(session.playerId());
            if (player == null) {
                continue;
            }

            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            for (int i = 0; i < party.size(); i++) {
                Pokemon partyPokemon = party.get(i);
                if (partyPokemon != null && partyPokemon.getUuid().equals(pokemon.getUuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Team source in priority order: a single Cobblemon boss, then a non-empty assigned pool
     * party, then the trainer's property strings. Levels are overridden only in RELATIVE mode with
     * a player present.
     */
    private Pokemon[] createTeam(DungeonSession session, DungeonTrainerDefinition trainer, class_3222 player) {
        final Integer overrideLevel = resolveTrainerLevel(session.definition(), player);
        if (trainer.isCobblemonBoss()) {
            Pokemon pokemon = DungeonPokemonFactory.create(trainer.cobblemonBoss());
            if (overrideLevel != null) {
                pokemon.setLevel(overrideLevel);
                // Health is refilled to the new maximum after the level change; only the boss path
                // does this.
                pokemon.setCurrentHealth(pokemon.getMaxHealth());
            }
            return new Pokemon[] {pokemon};
        }
        DungeonTrainerPartyDefinition assignedParty = partyFor(session.definition().id(), trainer.id());
        if (assignedParty != null && !assignedParty.party().isEmpty()) {
            List<Pokemon> team = new ArrayList<>();
            for (DungeonPokemonDefinition pokemonDefinition : assignedParty.party()) {
                Pokemon pokemon = DungeonPokemonFactory.create(pokemonDefinition);
                if (overrideLevel != null) {
                    pokemon.setLevel(overrideLevel);
                }
                DungeonTrainerBossPokemonRegistry.register(pokemon, pokemonDefinition);
                team.add(pokemon);
            }
            return team.toArray(Pokemon[]::new);
        }
        List<Pokemon> team = new ArrayList<>();
        for (String properties : trainer.team()) {
            Pokemon pokemon = PokemonProperties.Companion.parse(properties).create();
            if (overrideLevel != null) {
                pokemon.setLevel(overrideLevel);
            }
            team.add(pokemon);
        }
        return team.toArray(Pokemon[]::new);
    }

    /**
     * Null means each Pokémon keeps its own level. Example: highest party level 45 with offset +5
     * gives 50; offset -60 clamps to 1; highest 98 with +5 clamps to 100.
     */
    private Integer resolveTrainerLevel(DungeonDefinition definition, class_3222 player) {
        if (definition.battleLevelMode() == DungeonBattleLevelMode.RELATIVE && player != null) {
            return clampPokemonLevel(highestPartyLevel(player) + definition.relativeLevelOffset());
        }
        return null;
    }

    private int highestPartyLevel(class_3222 player) {
        // Starting at 1 means an empty party counts as level 1, so offset +4 gives level 5.
        int highest = 1;
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int i = 0; i < party.size(); i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon != null) {
                highest = Math.max(highest, pokemon.getLevel());
            }
        }
        return highest;
    }

    private int clampPokemonLevel(int level) {
        return Math.max(1, Math.min(100, level));
    }

    /**
     * A requirement of zero or less always passes, even with a null pool; otherwise a null pool
     * fails and 3 required against a pool of 2 fails.
     */
    private boolean hasEnoughPoolEntries(List<DungeonTrainerPartyDefinition> pool, long requiredCount) {
        if (requiredCount <= 0L) {
            return true;
        }
        return pool != null && pool.size() >= requiredCount;
    }

    /**
     * Counts trainers that are neither MINIBOSS nor BOSS and sit in an EXPLORE area. A trainer
     * whose area id is unknown or blank finds no type and is not counted; if two areas share an
     * id, the later one wins.
     */
    private long countRequiredMobPoolEntries(DungeonDefinition definition) {
        Map<String, DungeonAreaType> areaTypes = new HashMap<>();
        for (DungeonAreaDefinition area : definition.areas()) {
            if (area.id() != null && !area.id().isBlank()) {
                areaTypes.put(area.id(), area.type());
            }
        }
        return DungeonTrainerResolver.effectiveTrainers(definition).stream()
            .filter(trainer -> trainer.role() != DungeonTrainerRole.MINIBOSS && trainer.role() != DungeonTrainerRole.BOSS)
            .filter(trainer -> areaTypes.get(trainer.areaId()) == DungeonAreaType.EXPLORE)
            .count();
    }

    /**
     * Integer division truncates: levels 10 and 11 average to 10. An empty team gives 1.
     */
    private int averageLevel(Pokemon[] pokemon) {
        if (pokemon.length == 0) {
            return 1;
        }
        int total = 0;
        for (Pokemon value : pokemon) {
            total += value.getLevel();
        }
        return total / pokemon.length;
    }

    /**
     * Lookup order: the exact identifier, then the class named "standard", then the dummy class.
     */
    private NPCClass resolveNpcClass(String id) {
        NPCClass npcClass = NPCClasses.getByIdentifier(class_2960.method_60654(id));
        if (npcClass != null) {
            return npcClass;
        }
        NPCClass fallback = NPCClasses.INSTANCE.getByName("standard");
        return fallback != null ? fallback : NPCClasses.INSTANCE.dummy();
    }

    /**
     * The player must be in the dungeon's world; if that world cannot be resolved the answer is
     * false. Without bounds, anywhere in that world counts as inside.
     */
    private boolean isInsideDungeon(class_3222 player, DungeonSession session) {
        class_3218 level = resolveLevel(player.field_13995, session.definition().world());
        if (level == null || !player.method_51469().method_27983().equals(level.method_27983())) {
            return false;
        }
        if (session.definition().bounds() == null) {
            return true;
        }
        return level != null && session.definition().bounds().contains(player.method_19538());
    }

    /**
     * Without an active instance or a rotation list, the trainer's fixed visionYaw is used.
     */
    private float currentVisionYaw(String dungeonId, DungeonTrainerDefinition trainer) {
        ActiveDungeonInstance instance = this.activeDungeonInstances.get(dungeonId);
        final List<Float> rotationYaws = trainer.resolvedRotationYaws();
        if (instance == null || rotationYaws.isEmpty()) {
            return trainer.visionYaw();
        }

        // floorMod keeps the stored index inside the list even after it grows past the end or goes
        // negative: with 3 yaws, index 5 gives 2 and index -1 gives 2.
        final int index = Math.floorMod(instance.rotationIndexes().getOrDefault(trainer.id(), 0), rotationYaws.size());
        return rotationYaws.get(index);
    }

    private boolean isInVisionTrigger(class_3222 player, DungeonSession session, DungeonTrainerDefinition trainer, class_1309 trainerEntity) {
        class_243 playerPosition = player.method_19538();
        class_243 delta = playerPosition.method_1020(trainerEntity.method_19538());
        // Range is horizontal only, so height difference never puts a player out of vision range.
        double horizontalDistance = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350);
        if (horizontalDistance > trainer.visionRange()) {
            return false;
        }

        class_243 normalizedDelta = new class_243(delta.field_1352, 0.0, delta.field_1350).method_1029();
        double yawRadians = Math.toRadians(currentVisionYaw(session.definition().id(), trainer));
        // Facing follows Minecraft's yaw convention: yaw 0 faces +Z and yaw 90 faces -X.
        class_243 facing = new class_243(-Math.sin(yawRadians), 0.0, Math.cos(yawRadians));
        // acos only accepts -1 to 1, so the dot product is clamped first; rounding can push it
        // slightly past those limits and acos would then return NaN. visionAngle is the full cone
        // width and is compared against half of it: a 90 degree cone accepts players up to 45
        // degrees either side of the facing. The raycasts run only once range and angle both pass,
        // because && short-circuits.
        double angle = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, facing.method_1026(normalizedDelta)))));
        return angle <= trainer.visionAngle() / 2.0 && hasVisionLineOfSight(player, trainerEntity);
    }

    /**
     * Either a clear ray to the eyes or one to the body midpoint is enough, so a player half
     * hidden behind a block is still seen.
     */
    private boolean hasVisionLineOfSight(class_3222 player, class_1309 trainerEntity) {
        class_3218 level = player.method_51469();
        class_243 npcEyes = trainerEntity.method_33571();
        class_243 playerEyes = player.method_33571();
        class_243 playerMid = player.method_19538().method_1031(0.0, player.method_17682() * 0.5, 0.0);
        return isLineClear(level, trainerEntity, npcEyes, playerEyes) || isLineClear(level, trainerEntity, npcEyes, playerMid);
    }

    private boolean isLineClear(class_3218 level, class_1297 sourceEntity, class_243 start, class_243 end) {
        class_239 hitResult = level.method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, sourceEntity));
        return hitResult.method_17783() == class_239.class_240.field_1333;
    }

    private void applyTrainerRotation(class_1297 entity, float yaw) {
        entity.method_36456(yaw);
        entity.method_5847(yaw);
        entity.method_5636(yaw);
    }

    /**
     * Every per-player map is cleared here, so a player who reconnects starts with no stale
     * selection, placement or respawn state.
     */
    private void handlePlayerDisconnect(class_3222 player) {
        stopEditMode(player, false);
        this.builderSelectedDungeonIds.remove(player.method_5667());
        this.pendingNpcPlacements.remove(player.method_5667());
        this.pendingRespawnFailures.remove(player.method_5667());
        this.rewardManager.handleDisconnect(player);
        restoreFixedLevelParty(player);
        restoreConfiscatedInventory(player);
        removeSession(player.method_5667());
    }

    private void openJoinNpcMenu(class_3222 player, String dungeonId) {
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }

        // The menu keeps the definition as it was when opened; the join and rewards actions look
        // the dungeon up again by id.
        DungeonDefinition definition = optional.get();
        player.method_17355(new class_747(
            (containerId, inventory, ignored) -> new DungeonJoinMenu(containerId, inventory, definition,
                () -> join(player, dungeonId), () -> openJoinRewardsMenu(player, dungeonId)),
            ModTexts.tr("join_menu.title", definition.id())
        ));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    private void openManagementMenu(class_3222 player, int page) {
        List<DungeonDefinition> definitions = this.registry.all().stream()
            .sorted(Comparator.comparing(DungeonDefinition::id))
            .toList();
        Map<String, DungeonValidationResult> validations = new LinkedHashMap<>();
        for (DungeonDefinition definition : definitions) {
            validations.put(definition.id(), validateDefinition(definition));
        }

        // Pages hold 45 dungeons each.
        player.method_17355(new class_747(
            (containerId, inventory, ignored) -> new DungeonManagementMenu(containerId, inventory, definitions, validations, Math.max(0, page),
                () -> {
                    String createdId = createDraftFromMenu(player);
                    player.method_7346();
                    if (createdId != null) {
                        // Jumps to the last page so the new draft shows up: 46 dungeons give (46 -
                        // 1) / 45 = page 1, and 45 give page 0.
                        int refreshedPage = Math.max(0, (this.registry.all().size() - 1) / 45);
                        openManagementMenu(player, refreshedPage);
                    }
                },
                dungeonId -> {
                    // A dungeon that vanished before the click reaches validateDefinition as null.
                    DungeonValidationResult result = validateDefinition(this.registry.get(dungeonId).orElse(null));
                    player.method_7346();
                    if (result.isValid()) {
                        player.method_43496(ModTexts.tr("dungeon.validation_ok", dungeonId));
                    } else {
                        player.method_43496(ModTexts.tr("dungeon.validation_failed", dungeonId, result.errors().size(), result.warnings().size()));
                        for (String error : result.errors()) {
                            player.method_43496(class_2561.method_43470("[ERROR] " + error));
                        }
                        for (String warning : result.warnings()) {
                            player.method_43496(class_2561.method_43470("[WARN] " + warning));
                        }
                    }
                    openManagementMenu(player, page);
                },
                dungeonId -> {
                    player.method_7346();
                    startEditMode(player, dungeonId);
                },
                dungeonId -> {
                    player.method_7346();
                    deleteDungeonFromMenu(player, dungeonId);
                    // Keeps the current page unless it no longer exists: on page 1 with 46
                    // dungeons, deleting one leaves 45 and reopens page 0.
                    openManagementMenu(player, Math.min(page, Math.max(0, (this.registry.all().size() - 1) / 45)));
                },
                targetPage -> {
                    player.method_7346();
                    openManagementMenu(player, targetPage);
                }
            ),
            ModTexts.tr("manage_menu.title")
        ));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.0F);
    }

    /**
     * Deletion is refused while any active instance or any player session still uses this id. The
     * join NPC is removed before the registry entry, because the definition is needed to find it.
     * On an exception the player is told and the NPC removal is not undone.
     */
    private void deleteDungeonFromMenu(class_3222 player, String dungeonId) {
        if (this.activeDungeonInstances.containsKey(dungeonId) || this.sessionsByPlayer.values().stream().anyMatch(session -> session.definition().id().equals(dungeonId))) {
            player.method_43496(ModTexts.tr("dungeon.delete_active", dungeonId));
            return;
        }

        try {
            DungeonDefinition definition = this.registry.get(dungeonId).orElse(null);
            if (definition != null) {
                removeDeletedDungeonJoinNpc(player.field_13995, definition);
            }
            this.registry.deleteEditable(dungeonId);
            refreshActiveDungeons(player.field_13995);
            refreshJoinNpcBindings();
            player.method_43496(ModTexts.tr("dungeon.deleted", dungeonId));
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to delete dungeon {}", dungeonId, exception);
            player.method_43496(ModTexts.tr("dungeon.delete_failed", exception.getMessage()));
        }
    }

    /**
     * Removes the join NPC in three passes: the UUID stored in the definition, every entity mapped
     * to this dungeon id, and tagged entities near the saved position. Mapped ids are gathered
     * first and removed afterwards, so joinNpcDungeonIds is never changed while forEach walks it.
     */
    private void removeDeletedDungeonJoinNpc(MinecraftServer server, DungeonDefinition definition) {
        removeExistingJoinNpc(server, definition);
        Set<UUID> mappedJoinNpcIds = new HashSet<>();
        this.joinNpcDungeonIds.forEach((joinNpcId, dungeonId) -> {
            if (definition.id().equals(dungeonId)) {
                mappedJoinNpcIds.add(joinNpcId);
            }
        });
        for (UUID entityId : mappedJoinNpcIds) {
            class_1297 entity = findEntity(server, entityId);
            if (entity != null) {
                entity.method_31472();
            }
            this.joinNpcDungeonIds.remove(entityId);
        }
        removeNearbyTaggedJoinNpc(server, definition);
    }

    /**
     * The draft is created in the player's current world with a heal count of 0. Null is returned
     * on failure so the caller does not reopen the menu.
     */
    private String createDraftFromMenu(class_3222 player) {
        String draftId = nextDraftId();
        try {
            DungeonDefinition definition = DungeonDefinition.create(draftId, player.method_51469().method_27983().method_29177().toString());
            definition.setHealCount(0);
            initializeDraftFlow(definition);
            this.registry.save(definition);
            refreshActiveDungeons(player.field_13995);
            refreshJoinNpcBindings();
            player.method_43496(ModTexts.tr("dungeon.created", draftId));
            return draftId;
        } catch (Exception exception) {
            Cobblemondungeon.LOGGER.error("Failed to create draft dungeon {}", draftId, exception);
            player.method_43496(ModTexts.tr("dungeon.save_failed", exception.getMessage()));
            return null;
        }
    }

    /**
     * Picks the lowest free draft_N from 1 to 9999: with draft_1 and draft_3 present it returns
     * draft_2. Once all of those are taken it falls back to a timestamp suffix.
     */
    private String nextDraftId() {
        Set<String> existingIds = this.registry.all().stream()
            .map(DungeonDefinition::id)
            .collect(Collectors.toSet());
        for (int index = 1; index < 10000; index++) {
            String candidate = "draft_" + index;
            if (!existingIds.contains(candidate)) {
                return candidate;
            }
        }
        return "draft_" + System.currentTimeMillis();
    }

    private void openJoinRewardsMenu(class_3222 player, String dungeonId) {
        Optional<DungeonDefinition> optional = this.registry.get(dungeonId);
        if (optional.isEmpty()) {
            player.method_43496(ModTexts.tr("dungeon.not_found", dungeonId));
            return;
        }

        DungeonDefinition definition = optional.get();
        player.method_17355(new class_747(
            (containerId, inventory, ignored) -> new DungeonJoinRewardsMenu(containerId, inventory, definition, () -> openJoinNpcMenu(player, dungeonId)),
            ModTexts.tr("join_menu.rewards.title")
        ));
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_17481, class_3419.field_15248, 0.75F, 1.05F);
    }

    /**
     * The spawn point is snapped to the ground, but yaw comes from the requested position.
     */
    private class_1297 createJoinNpc(class_3218 level, DungeonDefinition definition, DungeonPosition position) {
        class_1646 npc = class_1299.field_6077.method_5883(level);
        if (npc == null) {
            throw new IllegalStateException("Failed to create dungeon join villager");
        }

        DungeonPosition groundedPosition = resolveJoinNpcGroundPosition(level, position);
        float yaw = position.yaw();
        npc.method_5814(groundedPosition.x(), groundedPosition.y(), groundedPosition.z());
        npc.method_36456(yaw);
        npc.method_36457(0.0F);
        npc.method_5847(yaw);
        npc.method_5665(resolveJoinNpcName(definition));
        npc.method_5880(true);
        npc.method_5977(true);
        npc.method_5684(true);
        npc.method_5780(JOIN_NPC_TAG);
        npc.method_5803(true);
        npc.method_5971();
        // Protection re-pins the entity to the grounded position and also applies that position's
        // pitch, replacing the 0 set above.
        applyJoinNpcProtection(npc, groundedPosition);
        return npc;
    }

    private void applyJoinNpcProtection(class_1297 entity, DungeonPosition position) {
        entity.method_5780(JOIN_NPC_TAG);
        entity.method_5684(true);
        entity.method_5803(true);
        entity.field_6017 = 0.0F;
        entity.method_5814(position.x(), position.y(), position.z());
        entity.method_36456(position.yaw());
        entity.method_36457(position.pitch());
        entity.method_5847(position.yaw());
        entity.method_5636(position.yaw());
        if (entity instanceof class_1646 villager) {
            villager.method_5977(true);
            villager.method_5971();
        }
    }

    /**
     * Falls back to the unchanged position when no sturdy top face is found down to the world
     * floor. Example: if the first sturdy block is at x 10, y 62, z 20, the NPC stands at 10.5,
     * 63.0, 20.5.
     */
    private DungeonPosition resolveJoinNpcGroundPosition(class_3218 level, DungeonPosition position) {
        class_2338 origin = class_2338.method_49637(position.x(), position.y(), position.z());
        class_2338.class_2339 cursor = origin.method_25503();
        int minY = level.method_31607();
        int maxY = Math.min(level.method_31600() - 1, origin.method_10264() + 4);
        // Scan downward for the first block with a sturdy top face and stand on it.
        for (int y = Math.min(origin.method_10264(), maxY); y >= minY; y--) {
            cursor.method_10103(origin.method_10263(), y, origin.method_10260());
            if (level.method_8320(cursor).method_26206(level, cursor, class_2350.field_11036)) {
                double spawnX = cursor.method_10263() + 0.5;
                double spawnY = cursor.method_10264() + 1.0;
                double spawnZ = cursor.method_10260() + 0.5;
                return DungeonPosition.of(spawnX, spawnY, spawnZ, position.yaw(), position.pitch());
            }
        }
        return position;
    }

    /**
     * A blank or absent UUID means nothing to remove; a malformed UUID is logged and skipped
     * rather than thrown.
     */
    private void removeExistingJoinNpc(MinecraftServer server, DungeonDefinition definition) {
        String entityUuid = definition.joinNpc().entityUuid();
        if (entityUuid == null || entityUuid.isBlank()) {
            return;
        }

        try {
            class_1297 entity = findEntity(server, UUID.fromString(entityUuid));
            if (entity != null) {
                entity.method_31472();
            }
        } catch (IllegalArgumentException exception) {
            Cobblemondungeon.LOGGER.warn("Invalid join NPC UUID for dungeon {}: {}", definition.id(), entityUuid);
        }
    }

    private void removeNearbyTaggedJoinNpc(MinecraftServer server, DungeonDefinition definition) {
        DungeonPosition position = definition.joinNpc().position();
        if (position == null) {
            return;
        }

        class_3218 level = resolveLevel(server, definition.world());
        if (level == null) {
            return;
        }

        // The box reaches 2 blocks each way horizontally and 3 vertically around the saved
        // position. Every entity carrying the join tag inside it is removed, whichever dungeon it
        // belongs to.
        class_238 searchArea = new class_238(
            position.x() - 2.0,
            position.y() - 3.0,
            position.z() - 2.0,
            position.x() + 2.0,
            position.y() + 3.0,
            position.z() + 2.0
        );
        List<class_1297> joinNpcs = level.method_18023(
            class_5575.method_31795(class_1297.class),
            searchArea,
            entity -> entity.method_5752().contains(JOIN_NPC_TAG)
        );
        for (class_1297 entity : joinNpcs) {
            entity.method_31472();
            this.joinNpcDungeonIds.remove(entity.method_5667());
        }
    }

    /**
     * A blank custom name falls back to the translated default that includes the dungeon id.
     */
    private class_2561 resolveJoinNpcName(DungeonDefinition definition) {
        String customName = definition.joinNpc().displayName();
        return customName != null && !customName.isBlank()
            ? class_2561.method_43470(customName)
            : ModTexts.tr("join_npc.name", definition.id());
    }

    /**
     * The yaw comes from the horizontal offset only, as atan2(-dx, dz) in degrees. With the player
     * 1 block further along x (dx = 1, dz = 0) it is -90. The same value is passed to all three
     * setters.
     */
    private void facePlayer(class_1297 entity, class_3222 player) {
        class_243 delta = player.method_19538().method_1020(entity.method_19538());
        float yaw = (float) Math.toDegrees(Math.atan2(-delta.field_1352, delta.field_1350));
        entity.method_36456(yaw);
        entity.method_5847(yaw);
        entity.method_5636(yaw);
    }

    /**
     * Pending NPC placement and reward claims are cleared even when the player has no session, so
     * this can be called for any player id. The return value is null in that case.
     */
    private DungeonSession removeSession(UUID playerId) {
        pendingNpcPlacements.remove(playerId);
        rewardManager.clearPendingClaim(playerId);
        class_3222 player = currentServer == null ? null : currentServer.method_3760().method_14602(playerId);
        // An online player gets restoreFixedLevelParty. For an offline player, the stored party
        // snapshot and confiscated items are dropped instead.
        if (player != null) {
            restoreFixedLevelParty(player);
        } else {
            fixedLevelPartySnapshots.remove(playerId);
            confiscatedInventories.remove(playerId);
        }
        DungeonSession session = sessionsByPlayer.remove(playerId);
        if (session == null) {
            return null;
        }
        MinecraftServer server = currentServer;
        if (server != null) {
            deactivateDungeonInstance(server, session);
        }
        // Battle contexts are matched on playerId, not on the map key, so every battle this player
        // is in goes.
        battles.values().removeIf(context -> context.playerId().equals(playerId));
        return session;
    }

    private void deactivateDungeonInstance(MinecraftServer server, DungeonSession session) {
        ActiveDungeonInstance instance = activeDungeonInstances.get(session.definition().id());
        if (instance == null) {
            return;
        }

        instance.participantIds().remove(session.playerId());
        instance.engagedTrainerIds().entrySet().removeIf(entry -> entry.getValue().equals(session.playerId()));

        // One instance is shared by everyone in the same dungeon, keyed by dungeon id. It is torn
        // down only when its last participant leaves; until then, only this player's engaged
        // trainers are released.
        if (!instance.participantIds().isEmpty()) {
            return;
        }

        for (UUID entityId : instance.trainerEntityIds().values()) {
            class_1297 entity = findEntity(server, entityId);
            if (entity != null) {
                entity.method_31472();
            }
        }
        // Entities tracked by id are removed first, then a tag sweep inside cleanupBounds catches
        // tagged trainers whose ids are not in trainerEntityIds. The instance entry is removed
        // only after both steps.
        cleanupTaggedDungeonTrainers(server, session.definition());
        activeDungeonInstances.remove(session.definition().id());
    }

    private void cleanupTaggedDungeonTrainers(MinecraftServer server, DungeonDefinition definition) {
        String tag = dungeonTrainerTag(definition.id());
        class_238 cleanupBounds = cleanupBounds(definition);
        for (class_3218 level : server.method_3738()) {
            List<class_1297> taggedEntities = level.method_18023(
                class_5575.method_31795(class_1297.class),
                cleanupBounds,
                candidate -> candidate.method_5752().contains(tag)
            );
            for (class_1297 entity : taggedEntities) {
                entity.method_31472();
            }
        }
    }

    private class_238 cleanupBounds(DungeonDefinition definition) {
        if (definition.bounds() != null) {
            return definition.bounds().toAabb().method_1014(64.0);
        }

        List<DungeonTrainerDefinition> trainers = DungeonTrainerResolver.effectiveTrainers(definition);
        class_238 bounds = null;
        for (DungeonTrainerDefinition trainer : trainers) {
            if (trainer.position() == null) {
                continue;
            }
            // Each trainer adds a box reaching 1 block out on each horizontal side, 1 below and 2
            // above its position. For a trainer at (10, 64, 10) that is (9, 63, 9) to (11, 66,
            // 11). Trainers without a position add nothing.
            class_238 point = new class_238(
                trainer.position().x() - 1.0,
                trainer.position().y() - 1.0,
                trainer.position().z() - 1.0,
                trainer.position().x() + 1.0,
                trainer.position().y() + 2.0,
                trainer.position().z() + 1.0
            );
            // The first trainer box starts the result. Each later box is merged into it through
            // method_991, and the combined box gets the same 64.0 argument as the bounds case.
            bounds = bounds == null ? point : bounds.method_991(point);
        }
        // Without bounds or trainer positions, search the whole world.
        return bounds == null ? new class_238(-30000000.0, -2048.0, -30000000.0, 30000000.0, 2048.0, 30000000.0) : bounds.method_1014(64.0);
    }

    private void refreshActiveDungeons(MinecraftServer server) {
        // Dungeon ids are gathered into a set so that each dungeon is refreshed once however many
        // players are in it, and so that sessionsByPlayer is not iterated while the refresh
        // removes sessions from it.
        Set<String> dungeonIds = new HashSet<>();
        for (DungeonSession session : sessionsByPlayer.values()) {
            dungeonIds.add(session.definition().id());
        }
        for (String dungeonId : dungeonIds) {
            refreshActiveDungeon(server, dungeonId);
        }
    }

    private void refreshActiveDungeon(MinecraftServer server, String dungeonId) {
        registry.get(dungeonId);
        List<UUID> affectedPlayers = new ArrayList<>();
        for (DungeonSession session : sessionsByPlayer.values()) {
            if (session.definition().id().equals(dungeonId)) {
                affectedPlayers.add(session.playerId());
            }
        }
        // The ids are copied into a list first because removeSession, and possibly leave, remove
        // entries from sessionsByPlayer, and changing a HashMap while iterating over its values
        // throws ConcurrentModificationException.
        for (UUID playerId : affectedPlayers) {
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player == null) {
                removeSession(playerId);
                continue;
            }
            leave(player, false, ModTexts.tr("dungeon.session_closed"));
        }
    }

    private void refreshJoinNpcBindings() {
        // The map is rebuilt from scratch, so NPCs of removed dungeons lose their binding. Null or
        // blank UUIDs are skipped.
        joinNpcDungeonIds.clear();
        for (DungeonDefinition definition : registry.all()) {
            String entityUuid = definition.joinNpc().entityUuid();
            if (entityUuid == null || entityUuid.isBlank()) {
                continue;
            }
            // A malformed UUID string is logged and skipped, so one bad definition does not stop
            // the others from binding. If two definitions share a UUID, the later one in
            // registry.all() order wins.
            try {
                joinNpcDungeonIds.put(UUID.fromString(entityUuid), definition.id());
            } catch (IllegalArgumentException exception) {
                Cobblemondungeon.LOGGER.warn("Invalid join NPC UUID for dungeon {}: {}", definition.id(), entityUuid);
            }
        }
    }

    /**
     * Clearing currentServer makes later removeSession calls skip player lookup and instance
     * teardown. tickCounter restarts at 0 together with the cleared vision requests, so no old
     * expiry tick outlives it.
     */
    private void reset() {
        sessionsByPlayer.clear();
        activeDungeonInstances.clear();
        battles.clear();
        pendingBoundPos1.clear();
        pendingBoundPos2.clear();
        pendingSelections.clear();
        pendingNpcPlacements.clear();
        editModeSessions.clear();
        builderSelectedDungeonIds.clear();
        pendingRespawnFailures.clear();
        confiscatedInventories.clear();
        joinNpcDungeonIds.clear();
        rewardManager.reset();
        visionDebugRequests.clear();
        currentServer = null;
        tickCounter = 0L;
    }

    /**
     * Callers here treat a null result as a world that is not loaded and skip their work.
     */
    private class_3218 resolveLevel(MinecraftServer server, String worldId) {
        return server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(worldId)));
    }

    private void teleport(class_3222 player, class_3218 level, DungeonPosition position) {
        player.method_14251(
            level,
            position.x(),
            position.y(),
            position.z(),
            position.yaw(),
            position.pitch()
        );
    }

    /**
     * Every loaded level is searched in the server's iteration order. The result is null if no
     * level has the entity.
     */
    private class_1297 findEntity(MinecraftServer server, UUID entityId) {
        for (class_3218 level : server.method_3738()) {
            class_1297 entity = level.method_14190(entityId);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    private DungeonPosition currentPosition(class_3222 player) {
        return DungeonPosition.of(
            player.method_23317(),
            player.method_23318(),
            player.method_23321(),
            player.method_36454(),
            player.method_36455()
        );
    }

    private CompletableFuture<Suggestions> suggestDungeonIds(CommandContext<class_2168> context, SuggestionsBuilder builder) {
        return class_2172.method_9264(registry.all().stream().map(DungeonDefinition::id), builder);
    }

    private CompletableFuture<Suggestions> suggestWorldIds(CommandContext<class_2168> context, SuggestionsBuilder builder) {
        return class_2172.method_9264(
            StreamSupport.stream(context.getSource().method_9211().method_3738().spliterator(), false)
                .map(level -> level.method_27983().method_29177().toString()),
            builder
        );
    }

    private CompletableFuture<Suggestions> suggestTrainerIds(CommandContext<class_2168> context, SuggestionsBuilder builder) {
        String dungeonId = StringArgumentType.getString(context, "dungeon");
        Optional<DungeonDefinition> definition = registry.get(dungeonId);
        return class_2172.method_9264(
            definition.map(value -> Stream.concat(
                    value.trainers().stream().map(DungeonTrainerDefinition::id),
                    value.areas().stream().flatMap(area -> area.exploreSlots().stream().map(DungeonExploreSlotDefinition::id))
                ))
                .orElseGet(Stream::empty),
            builder
        );
    }

    private CompletableFuture<Suggestions> suggestAreaIds(CommandContext<class_2168> context, SuggestionsBuilder builder) {
        String dungeonId = StringArgumentType.getString(context, "dungeon");
        Optional<DungeonDefinition> definition = registry.get(dungeonId);
        return class_2172.method_9264(
            definition.map(value -> value.areas().stream().map(DungeonAreaDefinition::id)).orElseGet(Stream::empty),
            builder
        );
    }

    private CompletableFuture<Suggestions> suggestGateIds(CommandContext<class_2168> context, SuggestionsBuilder builder) {
        String dungeonId = StringArgumentType.getString(context, "dungeon");
        Optional<DungeonDefinition> definition = registry.get(dungeonId);
        return class_2172.method_9264(
            definition.map(value -> value.gates().stream().map(DungeonGateDefinition::id)).orElseGet(Stream::empty),
            builder
        );
    }

    private CompletableFuture<Suggestions> suggestAreaTypes(CommandContext<class_2168> context, SuggestionsBuilder builder) {
        return class_2172.method_9264(Arrays.stream(DungeonAreaType.values()).map(Enum::name), builder);
    }

    private CompletableFuture<Suggestions> suggestPoolTypes(CommandContext<class_2168> context, SuggestionsBuilder builder) {
        return class_2172.method_9264(Arrays.stream(DungeonTrainerPoolType.values()).map(Enum::name), builder);
    }

    private CompletableFuture<Suggestions> suggestPoolEntryIds(CommandContext<class_2168> context, SuggestionsBuilder builder) {
        String dungeonId = StringArgumentType.getString(context, "dungeon");
        String poolTypeName = StringArgumentType.getString(context, "type");
        Optional<DungeonDefinition> definition = registry.get(dungeonId);
        if (definition.isEmpty()) {
            return class_2172.method_9265(List.of(), builder);
        }
        // The type argument is matched case-insensitively against DungeonTrainerPoolType names.
        // Locale.ROOT keeps the upper-casing independent of the server locale. A name matching no
        // constant gets no suggestions.
        DungeonTrainerPoolType poolType;
        try {
            poolType = DungeonTrainerPoolType.valueOf(poolTypeName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return class_2172.method_9265(List.of(), builder);
        }
        return class_2172.method_9264(resolvePool(definition.get(), poolType).stream().map(DungeonTrainerPartyDefinition::id), builder);
    }

    private CompletableFuture<Suggestions> suggestScoreboardComparisons(CommandContext<class_2168> context, SuggestionsBuilder builder) {
        // Comparisons are offered in lower case, while roles, triggers, area types and pool types
        // are offered as their exact enum names.
        return class_2172.method_9264(Arrays.stream(DungeonScoreboardComparison.values()).map(value -> value.name().toLowerCase(Locale.ROOT)), builder);
    }

    private CompletableFuture<Suggestions> suggestRoles(CommandContext<class_2168> context, SuggestionsBuilder builder) {
        return class_2172.method_9264(Arrays.stream(DungeonTrainerRole.values()).map(Enum::name), builder);
    }

    private CompletableFuture<Suggestions> suggestTriggers(CommandContext<class_2168> context, SuggestionsBuilder builder) {
        return class_2172.method_9264(Arrays.stream(DungeonEncounterTriggerType.values()).map(Enum::name), builder);
    }

    private void renderVisionDebug(MinecraftServer server) {
        // Requests expire at their expiresAtTick, not after it, because the test is <=. Expired
        // requests are pruned before rendering so they do not draw one last time.
        visionDebugRequests.values().removeIf(request -> request.expiresAtTick() <= tickCounter);
        for (VisionDebugRequest request : visionDebugRequests.values()) {
            class_3222 player = server.method_3760().method_14602(request.playerId());
            if (player == null) {
                continue;
            }
            DungeonDefinition definition = registry.get(request.dungeonId()).orElse(null);
            if (definition == null) {
                continue;
            }
            // Only the dungeon's own trainers list is searched here, unlike the placement markers,
            // which use effectiveTrainers.
            DungeonTrainerDefinition trainer = definition.trainers().stream()
                    .filter(value -> value.id().equals(request.trainerId()))
                    .findFirst()
                    .orElse(null);
            if (trainer == null || trainer.position() == null) {
                continue;
            }
            DungeonSession session = sessionsByPlayer.get(player.method_5667());
            // The live vision yaw is used only while the viewer is in a session of this same
            // dungeon. Otherwise the trainer's stored yaw is drawn.
            float yaw = session != null && session.definition().id().equals(request.dungeonId())
                    ? currentVisionYaw(request.dungeonId(), trainer)
                    : trainer.position().yaw();
            renderVisionRays(player.method_51469(), trainer, yaw);
        }
    }

    private void renderNpcPlacementDebug(MinecraftServer server) {
        for (NpcPlacementRequest request : pendingNpcPlacements.values()) {
            class_3222 player = server.method_3760().method_14602(request.playerId());
            if (player == null) {
                continue;
            }
            DungeonDefinition definition = registry.get(request.dungeonId()).orElse(null);
            if (definition == null) {
                continue;
            }
            class_3218 level = resolveLevel(server, definition.world());
            // Markers are drawn only while the player is in the dungeon's configured world. A
            // world that does not resolve skips the request.
            if (level == null || !player.method_51469().method_27983().equals(level.method_27983())) {
                continue;
            }

            for (DungeonTrainerDefinition trainer : DungeonTrainerResolver.effectiveTrainers(definition)) {
                if (trainer.position() == null) {
                    continue;
                }
                // Every positioned trainer gets a marker, and only the one being placed is drawn
                // as selected.
                boolean selected = trainer.id().equals(request.trainerId());
                renderNpcMarker(level, trainer.position(), selected);
            }
        }
    }

    private void renderEditModeRanges(MinecraftServer server) {
        for (Map.Entry<UUID, EditModeSession> entry : editModeSessions.entrySet()) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null) {
                continue;
            }
            EditModeSession session = entry.getValue();
            // Sessions with no pending ranges are skipped before the registry lookup.
            if (session.pendingRanges().isEmpty()) {
                continue;
            }
            DungeonDefinition definition = registry.get(session.dungeonId()).orElse(null);
            if (definition == null) {
                continue;
            }
            for (Map.Entry<EditRangeKey, EditRangeDraft> rangeEntry : session.pendingRanges().entrySet()) {
                DungeonBox current = currentBoxForRange(definition, rangeEntry.getKey());
                DungeonBox preview;
                // A draft that boxFromDraft rejects with IllegalArgumentException is skipped for
                // this tick only. The other ranges still render, and the draft stays pending.
                try {
                    preview = boxFromDraft(rangeEntry.getValue(), current);
                } catch (IllegalArgumentException exception) {
                    continue;
                }
                renderEditRangeOutline(player.method_51469(), preview, particleForRange(rangeEntry.getKey().kind()));
            }
        }
    }

    private void renderEditModeBlockMarkers(MinecraftServer server) {
        for (Map.Entry<UUID, EditModeSession> entry : editModeSessions.entrySet()) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null) {
                continue;
            }
            DungeonDefinition definition = registry.get(entry.getValue().dungeonId()).orElse(null);
            if (definition == null) {
                continue;
            }
            class_3218 level = resolveLevel(server, definition.world());
            if (level == null || !player.method_51469().method_27983().equals(level.method_27983())) {
                continue;
            }

            renderEditPoint(level, definition.entry(), class_2398.field_11211, true);
            renderEditPoint(level, definition.exit(), class_2398.field_11231, true);

            for (DungeonAreaDefinition area : definition.areas()) {
                renderEditPoint(level, area.spawn(), class_2398.field_17741, true);
                for (DungeonExploreSlotDefinition slot : area.exploreSlots()) {
                    renderEditPoint(level, slot.position(), class_2398.field_11207, false);
                }
            }
            for (DungeonTrainerDefinition trainer : definition.trainers()) {
                renderEditPoint(level, trainer.position(), class_2398.field_11215, false);
            }
        }
    }

    private void renderEditPoint(class_3218 level, DungeonPosition position, class_2394 particle, boolean tall) {
        // Unset points are null and draw nothing.
        if (position == null) {
            return;
        }
        double x = position.x();
        // The burst is lifted 0.15 above the stored position. Tall points add a smaller second
        // burst 0.8 higher, so they can be told apart from trainer and slot points.
        double y = position.y() + 0.15;
        double z = position.z();

        level.method_14199(particle, x, y, z, 3, 0.12, 0.12, 0.12, 0.0);
        if (tall) {
            level.method_14199(particle, x, y + 0.8, z, 2, 0.08, 0.08, 0.08, 0.0);
        }
    }

    private DungeonBox currentBoxForRange(DungeonDefinition definition, EditRangeKey key) {
        // Only the three bounds tools have an existing box. Every other tool kind yields null.
        return switch (key.kind()) {
            case DUNGEON_BOUNDS -> definition.bounds();
            case AREA_BOUNDS -> findAreaOrThrow(definition, key.targetId()).bounds();
            case GATE_BOUNDS -> findGateOrThrow(definition, key.targetId()).triggerArea();
            default -> null;
        };
    }

    private class_2394 particleForRange(EditToolKind kind) {
        return switch (kind) {
            case DUNGEON_BOUNDS -> class_2398.field_11207;
            case AREA_BOUNDS -> class_2398.field_11211;
            case GATE_BOUNDS -> class_2398.field_11214;
            // Any kind without its own particle falls back to this one.
            default -> class_2398.field_11215;
        };
    }

    private void renderEditRangeOutline(class_3218 level, DungeonBox box, class_2394 particle) {
        class_238 aabb = box.toAabb();
        double minX = aabb.field_1323;
        double minY = aabb.field_1322;
        double minZ = aabb.field_1321;
        double maxX = aabb.field_1320;
        double maxY = aabb.field_1325;
        double maxZ = aabb.field_1324;
        double step = 0.5D;

        // The 0.001 margin keeps rounding from dropping the final point at max. Each loop draws
        // the four edges parallel to one axis, so corners are drawn three times.
        for (double x = minX; x <= maxX + 0.001D; x += step) {
            spawnParticle(level, particle, x, minY, minZ);
            spawnParticle(level, particle, x, minY, maxZ);
            spawnParticle(level, particle, x, maxY, minZ);
            spawnParticle(level, particle, x, maxY, maxZ);
        }

        for (double y = minY; y <= maxY + 0.001D; y += step) {
            spawnParticle(level, particle, minX, y, minZ);
            spawnParticle(level, particle, minX, y, maxZ);
            spawnParticle(level, particle, maxX, y, minZ);
            spawnParticle(level, particle, maxX, y, maxZ);
        }

        for (double z = minZ; z <= maxZ + 0.001D; z += step) {
            spawnParticle(level, particle, minX, minY, z);
            spawnParticle(level, particle, minX, maxY, z);
            spawnParticle(level, particle, maxX, minY, z);
            spawnParticle(level, particle, maxX, maxY, z);
        }
    }

    private void renderNpcMarker(class_3218 level, DungeonPosition position, boolean selected) {
        // Selected markers use a different particle and add a burst 0.9 above the marker.
        class_2394 markerParticle = selected ? class_2398.field_11211 : class_2398.field_11207;
        double x = position.x();
        double y = position.y() + 0.25D;
        double z = position.z();
        level.method_14199(markerParticle, x, y, z, 2, 0.18D, 0.18D, 0.18D, 0.0D);
        if (selected) {
            level.method_14199(class_2398.field_11215, x, y + 0.9D, z, 3, 0.2D, 0.3D, 0.2D, 0.0D);
        }
    }

    private void renderVisionRays(class_3218 level, DungeonTrainerDefinition trainer, float yaw) {
        renderVisionCone(
            level,
            new class_243(trainer.position().x(), trainer.position().y(), trainer.position().z()),
            yaw,
            trainer.visionRange(),
            trainer.visionAngle()
        );
    }

    private void renderVisionCone(
        class_3218 level,
        class_243 npcPosition,
        float yaw,
        double visionRange,
        double visionAngle
    ) {
        // Rays start 1.6 above the NPC position. The side rays mark the cone edges at yaw ± half
        // the angle. Example: yaw 90 and angle 60 give edges at 60 and 120.
        class_243 origin = new class_243(npcPosition.field_1352, npcPosition.field_1351 + 1.6D, npcPosition.field_1350);
        renderRay(level, origin, yaw, visionRange, class_2398.field_29644, 1.5D);
        renderRay(level, origin, (float) (yaw - (visionAngle / 2.0D)), visionRange, class_2398.field_11205, 1.5D);
        renderRay(level, origin, (float) (yaw + (visionAngle / 2.0D)), visionRange, class_2398.field_11205, 1.5D);
    }

    private void renderGatePlane(class_3218 level, DungeonBox box, class_2394 particle) {
        class_238 aabb = box.toAabb();
        double minX = aabb.field_1323;
        double minY = aabb.field_1322;
        double minZ = aabb.field_1321;
        double maxX = aabb.field_1320;
        double maxY = aabb.field_1325;
        double maxZ = aabb.field_1324;
        // Sizes are clamped to 0.001 so a flat or inverted box still yields a positive extent.
        double sizeX = Math.max(0.001D, maxX - minX);
        double sizeY = Math.max(0.001D, maxY - minY);
        double sizeZ = Math.max(0.001D, maxZ - minZ);
        // At least 18 particles, else 6 per block of summed extent. Example: a 1×3×4 box gives
        // (1+3+4)×6 = 48.
        int particleCount = Math.max(18, (int) Math.ceil((sizeX + sizeY + sizeZ) * 6.0D));
        // The plane lies across the thinnest axis, at its midpoint. On ties X wins over Z, and Y
        // is used only when strictly thinnest.
        if (sizeX <= sizeZ && sizeX <= sizeY) {
            double x = (minX + maxX) * 0.5D;
            for (int i = 0; i < particleCount; i++) {
                double y = randomBetween(level, minY, maxY);
                double z = randomBetween(level, minZ, maxZ);
                spawnParticle(level, particle, x, y, z);
            }
            return;
        }
        if (sizeZ <= sizeX && sizeZ <= sizeY) {
            double z = (minZ + maxZ) * 0.5D;
            for (int i = 0; i < particleCount; i++) {
                double x = randomBetween(level, minX, maxX);
                double y = randomBetween(level, minY, maxY);
                spawnParticle(level, particle, x, y, z);
            }
            return;
        }
        double y = (minY + maxY) * 0.5D;
        for (int i = 0; i < particleCount; i++) {
            double x = randomBetween(level, minX, maxX);
            double z = randomBetween(level, minZ, maxZ);
            spawnParticle(level, particle, x, y, z);
        }
    }

    private void spawnParticle(class_3218 level, class_2394 particle, double x, double y, double z) {
        level.method_14199(particle, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    private double randomBetween(class_3218 level, double min, double max) {
        // An empty or inverted range returns min instead of sampling.
        if (max <= min) {
            return min;
        }
        return min + (level.field_9229.method_43058() * (max - min));
    }

    private void renderRay(class_3218 level, class_243 origin, float yaw, double distance, class_2394 particle, double stepSize) {
        double yawRadians = Math.toRadians(yaw);
        // Yaw 0 points to +Z and yaw 90 to −X.
        class_243 direction = new class_243(-Math.sin(yawRadians), 0.0D, Math.cos(yawRadians));
        // Starts one step out, so nothing is drawn at the origin, and a distance below stepSize
        // draws nothing. Example: range 6 with step 1.5 gives points at 1.5, 3, 4.5 and 6.
        for (double step = stepSize; step <= distance; step += stepSize) {
            class_243 point = origin.method_1019(direction.method_1021(step));
            level.method_14199(particle, point.field_1352, point.field_1351, point.field_1350, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Null when the dungeon is not active or the trainer has no recorded entity.
     */
    private class_1297 findTrainerEntity(MinecraftServer server, String dungeonId, String trainerId) {
        ActiveDungeonInstance instance = activeDungeonInstances.get(dungeonId);
        if (instance == null) {
            return null;
        }
        UUID entityId = instance.trainerEntityIds().get(trainerId);
        return entityId == null ? null : findEntity(server, entityId);
    }

    /**
     * Linear scan over every active instance. The first match wins, and null means the entity is
     * not a dungeon trainer.
     */
    private TrainerReference findTrainerReference(UUID entityId) {
        for (ActiveDungeonInstance instance : activeDungeonInstances.values()) {
            for (Map.Entry<String, UUID> entry : instance.trainerEntityIds().entrySet()) {
                if (entry.getValue().equals(entityId)) {
                    return new TrainerReference(instance.dungeonId(), entry.getKey());
                }
            }
        }
        return null;
    }

    /**
     * Fails only when a different player holds the trainer. Calling again for the same player
     * succeeds, and an inactive dungeon always fails.
     */
    private boolean lockTrainer(String dungeonId, String trainerId, UUID playerId) {
        ActiveDungeonInstance instance = activeDungeonInstances.get(dungeonId);
        if (instance == null) {
            return false;
        }
        UUID engagedPlayerId = instance.engagedTrainerIds().get(trainerId);
        if (engagedPlayerId != null && !engagedPlayerId.equals(playerId)) {
            return false;
        }
        instance.engagedTrainerIds().put(trainerId, playerId);
        return true;
    }

    /**
     * Does nothing if the dungeon is no longer active.
     */
    private void unlockTrainer(String dungeonId, String trainerId) {
        ActiveDungeonInstance instance = activeDungeonInstances.get(dungeonId);
        if (instance != null) {
            instance.engagedTrainerIds().remove(trainerId);
        }
    }

    /**
     * A missing instance gives NORMAL, the same default the instance uses for unknown trainer ids.
     */
    private DungeonTrainerRole roleFor(String dungeonId, String trainerId) {
        ActiveDungeonInstance instance = activeDungeonInstances.get(dungeonId);
        return instance == null ? DungeonTrainerRole.NORMAL : instance.roleFor(trainerId);
    }

    private DungeonTrainerPartyDefinition partyFor(String dungeonId, String trainerId) {
        ActiveDungeonInstance instance = activeDungeonInstances.get(dungeonId);
        return instance == null ? null : instance.partyFor(trainerId);
    }

    /**
     * A null areaId matches any area. Returns the first trainer in session order whose resolved
     * role is KEY, or null if none is.
     */
    private DungeonTrainerDefinition keyTrainer(String dungeonId, DungeonSession session, String areaId) {
        return session.trainers().stream()
                .filter(def -> areaId == null || Objects.equals(areaId, def.areaId()))
                .filter(def -> roleFor(dungeonId, def.id()) == DungeonTrainerRole.KEY)
                .findFirst()
                .orElse(null);
    }

    /**
     * Roles must already be resolved. The mob pool is matched on the resolved role, falling back
     * to the definition role. The miniboss and boss pools are matched on the definition role only,
     * and Cobblemon-boss trainers never get a party from them.
     */
    private static Map<String, DungeonTrainerPartyDefinition> resolveParties(
        List<DungeonTrainerDefinition> trainers,
        DungeonDefinition definition,
        Map<String, DungeonTrainerRole> roles,
        Random random
    ) {
        Map<String, DungeonTrainerPartyDefinition> resolved = new HashMap<>();
        assignPool(resolved, trainers, definition.mobTrainerPool(), random, trainer -> {
            DungeonTrainerRole role = roles.getOrDefault(trainer.id(), trainer.role());
            return role == DungeonTrainerRole.NORMAL || role == DungeonTrainerRole.KEY || role == DungeonTrainerRole.HEAL || role == DungeonTrainerRole.HINT || role == DungeonTrainerRole.MOB_CANDIDATE;
        });
        assignPool(resolved, trainers, definition.minibossTrainerPool(), random, trainer -> trainer.role() == DungeonTrainerRole.MINIBOSS && !trainer.isCobblemonBoss());
        assignPool(resolved, trainers, definition.bossTrainerPool(), random, trainer -> trainer.role() == DungeonTrainerRole.BOSS && !trainer.isCobblemonBoss());
        return resolved;
    }

    /**
     * An empty pool assigns nothing. Matching trainers keep list order and the pool is shuffled,
     * so each party is used at most once. Trainers past the pool size get no party. Example: 5
     * trainers and 3 parties leave the last 2 trainers with partyFor returning null.
     */
    private static void assignPool(
        Map<String, DungeonTrainerPartyDefinition> resolved,
        List<DungeonTrainerDefinition> trainers,
        List<DungeonTrainerPartyDefinition> pool,
        Random random,
        Predicate<DungeonTrainerDefinition> selector
    ) {
        if (pool.isEmpty()) {
            return;
        }
        List<DungeonTrainerDefinition> selectedTrainers = trainers.stream()
                .filter(selector)
                .toList();
        List<DungeonTrainerPartyDefinition> shuffledPool = new ArrayList<>(pool);
        Collections.shuffle(shuffledPool, random);
        int count = Math.min(selectedTrainers.size(), shuffledPool.size());
        for (int i = 0; i < count; i++) {
            resolved.put(selectedTrainers.get(i).id(), shuffledPool.get(i));
        }
    }

    /**
     * Mob-candidate trainers are grouped by area and shuffled. With two or more in an area, the
     * first becomes KEY, the second HINT and the rest NORMAL. A lone candidate stays NORMAL, so
     * that area gets no KEY or HINT. Up to the area's healCount of the NORMAL ones then become
     * HEAL. Example: 5 candidates with healCount 2 give 1 KEY, 1 HINT, 2 HEAL and 1 NORMAL.
     */
    private static Map<String, DungeonTrainerRole> resolveRoles(
        DungeonDefinition definition,
        List<DungeonTrainerDefinition> trainers,
        Random random
    ) {
        Map<String, DungeonTrainerRole> resolved = new HashMap<>();
        // LinkedHashMap keeps areas in order of first appearance, so shuffles draw from the Random
        // in that order.
        Map<String, List<DungeonTrainerDefinition>> candidatesByArea = new LinkedHashMap<>();
        Map<String, List<DungeonTrainerDefinition>> healCandidatesByArea = new LinkedHashMap<>();
        Map<String, Integer> healCountsByArea = new HashMap<>();
        for (DungeonAreaDefinition area : definition.areas()) {
            // Only EXPLORE areas with a non-blank id get a heal count. Candidates in any other
            // area, or with no area, get zero HEAL trainers.
            if (area.type() == DungeonAreaType.EXPLORE && area.id() != null && !area.id().isBlank()) {
                healCountsByArea.put(area.id(), area.healCount());
            }
        }
        for (DungeonTrainerDefinition trainer : trainers) {
            if (trainer.role().isMobCandidate()) {
                // A null area id is grouped under "" here. Heal candidates below are keyed by the
                // raw areaId, which can still be null.
                String areaKey = trainer.areaId() == null ? "" : trainer.areaId();
                candidatesByArea.computeIfAbsent(areaKey, ignored -> new ArrayList<>()).add(trainer);
            } else {
                resolved.put(trainer.id(), trainer.role());
            }
        }
        for (List<DungeonTrainerDefinition> candidates : candidatesByArea.values()) {
            if (candidates.isEmpty()) {
                continue;
            }
            List<DungeonTrainerDefinition> shuffled = new ArrayList<>(candidates);
            Collections.shuffle(shuffled, random);
            if (shuffled.size() >= 2) {
                resolved.put(shuffled.get(0).id(), DungeonTrainerRole.KEY);
                resolved.put(shuffled.get(1).id(), DungeonTrainerRole.HINT);
                for (int i = 2; i < shuffled.size(); i++) {
                    resolved.put(shuffled.get(i).id(), DungeonTrainerRole.NORMAL);
                    healCandidatesByArea.computeIfAbsent(shuffled.get(i).areaId(), ignored -> new ArrayList<>()).add(shuffled.get(i));
                }
            } else {
                for (DungeonTrainerDefinition trainer : shuffled) {
                    resolved.put(trainer.id(), DungeonTrainerRole.NORMAL);
                    healCandidatesByArea.computeIfAbsent(trainer.areaId(), ignored -> new ArrayList<>()).add(trainer);
                }
            }
        }
        for (Map.Entry<String, List<DungeonTrainerDefinition>> entry : healCandidatesByArea.entrySet()) {
            int healCount = healCountsByArea.getOrDefault(entry.getKey(), 0);
            if (healCount <= 0) {
                continue;
            }
            List<DungeonTrainerDefinition> candidates = new ArrayList<>(entry.getValue());
            Collections.shuffle(candidates, random);
            int count = Math.min(healCount, candidates.size());
            for (int i = 0; i < count; i++) {
                resolved.put(candidates.get(i).id(), DungeonTrainerRole.HEAL);
            }
        }
        return resolved;
    }

    private static Unit keepSentOutBoss(PokemonEntity spawned) {
        return Unit.INSTANCE;
    }

    /**
     * Runs when the battle fails to start. It undoes the ability swap, fixed-level party, active
     * marker and trainer lock before the error reaches the player. Skipping any of these would
     * leave the trainer locked or the party altered.
     */
    private Unit onDirectBossBattleStartFailed(Pokemon bossPokemon, Ability originalAbility, class_3222 player, DungeonSession session, DungeonTrainerDefinition trainer, ErroredBattleStart error) {
        bossPokemon.setAbility$common(originalAbility);
        restoreFixedLevelParty(player);
        session.clearActive(trainer.id());
        unlockTrainer(session.definition().id(), trainer.id());
        error.sendTo(player, text -> prefixBattleStartError(text));
        return Unit.INSTANCE;
    }

    private static class_5250 prefixBattleStartError(class_5250 component) {
        return ModTexts.tr("battle.start_failed").method_10852(class_2561.method_43470(": ")).method_10852(component);
    }

    /**
     * Runs once the battle has started. Only AI actors controlling this boss entity get
     * DungeonBattleAI.
     */
    private Unit onDirectBossBattleStarted(PokemonEntity pokemonEntity, int hpPhases, class_3222 player, Pokemon bossPokemon, DungeonSession session, DungeonTrainerDefinition trainer, Ability originalAbility, PokemonBattle battle) {
        for (BattleActor actor : battle.getActors()) {
            if (!(actor instanceof AIBattleActor aiActor)) continue;
            if (!actor.isForPokemon(pokemonEntity) || !(aiActor instanceof AIBattleActorAccessor accessor)) continue;
            accessor.cobblemondungeon$setBattleAI(new DungeonBattleAI());
        }
        UUID battleId = battle.getBattleId();
        // The phase payload is sent only for multi-phase bosses, starting with the current phase
        // equal to the total. Example: 3 phases sends (3, 3).
        if (hpPhases > 1) {
            ServerPlayNetworking.send(player, new DungeonBossPhasePayload(battleId, bossPokemon.getUuid(), hpPhases, hpPhases));
        }
        // The context keeps originalAbility so the boss's ability can be restored when the battle
        // ends.
        battles.put(battleId, EncounterBattleContext.directBossBattle(battleId, player.method_5667(), session.definition().id(), trainer.id(), bossPokemon, originalAbility));
        return Unit.INSTANCE;
    }
}
