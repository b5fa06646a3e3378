package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import jp.fenvinia.cobblemondungeon.Cobblemondungeon;
import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonEncounterTriggerType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonExploreSlotDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonFacing;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPosition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

/**
 * Per-player state is keyed by the player's UUID, and activeDungeonInstances is keyed by dungeon
 * id. Each map holds at most one pending request per player of its kind.
 */
public final class DungeonRuntimeManager {
    private final DungeonRegistry registry = new DungeonRegistry();
    private final Map<UUID, DungeonSession> sessionsByPlayer = new HashMap<>();
    private final Map<String, ActiveDungeonInstance> activeDungeonInstances = new HashMap<>();
    private final Map<UUID, SelectionRequest> pendingSelections = new HashMap<>();
    private final Map<UUID, NpcPlacementRequest> pendingNpcPlacements = new HashMap<>();
    private final Map<UUID, EditModeSession> editModeSessions = new HashMap<>();
    private final Map<UUID, String> builderSelectedDungeonIds = new HashMap<>();
    private final Map<UUID, VisionDebugRequest> visionDebugRequests = new HashMap<>();
    /**
     * Used as the clock for vision debug expiry and for the nextTick values shown in rotation
     * status.
     */
    private long tickCounter;

    private record VisionDebugRequest(
            UUID playerId,
            String dungeonId,
            String trainerId,
            long expiresAtTick
    ) {
    }

    private record NpcPlacementRequest(
            UUID playerId,
            String dungeonId,
            String trainerId,
            boolean exploreSlot
    ) {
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

    private record SelectionRequest(
            SelectionKind kind,
            String dungeonId,
            String targetId,
            int positionIndex
    ) {
    }

    /**
     * withAreaId builds a new record that shares the same savedInventory list and pendingRanges
     * map. Changes made through either record are seen by both.
     */
    private record EditModeSession(
            String dungeonId,
            List<class_1799> savedInventory,
            Map<EditRangeKey, EditRangeDraft> pendingRanges,
            String areaId
    ) {
        private EditModeSession withAreaId(String areaId) {
            return new EditModeSession(this.dungeonId, this.savedInventory, this.pendingRanges, areaId);
        }
    }

    private record EditToolUse(
            EditToolKind kind,
            String targetId
    ) {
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
            if (!canUseStaffCommand(source, "cobblemondungeon.command.manage")) {
                serverPlayer.method_43496(class_2561.method_43470("You do not have permission to manage dungeons."));
                return class_1271.method_22431(stack);
            }
            openManagementMenu(serverPlayer, 0);
            return class_1271.method_22427(stack);
        }
        if (stack.method_31574(Cobblemondungeon.DUNGEON_BUILDER)) {
            class_2168 source = serverPlayer.method_5671();
            if (!canUseStaffCommand(source, "cobblemondungeon.command.manage")) {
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
        if (!canUseStaffCommand(player.method_5671(), "cobblemondungeon.command.manage")) {
            player.method_43496(ModTexts.tr("builder.no_permission"));
            return;
        }
        sendDungeonBuilderState(player, this.builderSelectedDungeonIds.get(player.method_5667()));
    }

}
