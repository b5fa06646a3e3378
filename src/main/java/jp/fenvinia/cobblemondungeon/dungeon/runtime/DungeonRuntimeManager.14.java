package jp.fenvinia.cobblemondungeon.dungeon.runtime;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import jp.fenvinia.cobblemondungeon.Cobblemondungeon;
import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonBox;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonEncounterTriggerType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonExploreSlotDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonGateDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPosition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonScoreboardComparison;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPartyDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPoolType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerRole;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2172;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_5575;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class DungeonRuntimeManager {
    private final DungeonRegistry registry = new DungeonRegistry();
    private final Map<UUID, DungeonSession> sessionsByPlayer = new HashMap<>();
    /**
     * Keyed by dungeon id, not by player, so all players in one dungeon share a single instance.
     */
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
    private MinecraftServer currentServer;
    /**
     * Ticks are counted by this manager and compared against VisionDebugRequest.expiresAtTick.
     */
    private long tickCounter;

    private record VisionDebugRequest(UUID playerId, String dungeonId, String trainerId, long expiresAtTick) {
    }

    private record NpcPlacementRequest(UUID playerId, String dungeonId, String trainerId, boolean exploreSlot) {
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

    private record EditModeSession(String dungeonId, List<class_1799> savedInventory,
            Map<EditRangeKey, EditRangeDraft> pendingRanges, String areaId) {
        /**
         * Only areaId changes. The saved inventory list and the pendingRanges map are the same
         * objects, not copies, so drafts survive switching areas.
         */
        private EditModeSession withAreaId(String areaId) {
            return new EditModeSession(dungeonId, savedInventory, pendingRanges, areaId);
        }
    }

    /**
     * Record equality on kind and target keeps one draft per tool kind and target, so each area or
     * gate holds its own pending range.
     */
    private record EditRangeKey(EditToolKind kind, String targetId) {
    }

    private record EditRangeDraft(class_2338 pos1, class_2338 pos2) {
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
        // constant makes valueOf throw IllegalArgumentException.
        DungeonTrainerPoolType poolType = DungeonTrainerPoolType.valueOf(poolTypeName.toUpperCase(Locale.ROOT));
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
}
