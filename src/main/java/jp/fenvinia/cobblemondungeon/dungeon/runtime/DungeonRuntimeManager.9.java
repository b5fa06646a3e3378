package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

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
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Edit-mode handling for dungeon marker tools. Point tools write to the dungeon definition as soon
 * as they are clicked. Range tools only store corner drafts in the session, and nothing is written
 * until SAVE_RANGES is used.
 */
public final class DungeonRuntimeManager {
    private final DungeonRegistry registry = new DungeonRegistry();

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

    private enum ExploreSpawnPreset {
        FIXED,
        LOOK_AROUND
    }

    /**
     * Records do not copy their fields. pendingRanges is changed in place, and withAreaId passes
     * the same inventory list and draft map on, so pending ranges survive a switch of area.
     */
    private record EditModeSession(String dungeonId, List<class_1799> savedInventory, Map<EditRangeKey, EditRangeDraft> pendingRanges, String areaId) {
        private EditModeSession withAreaId(String areaId) {
            return new EditModeSession(this.dungeonId, this.savedInventory, this.pendingRanges, areaId);
        }
    }

    private record EditTool(EditToolKind kind, String targetId, class_1792 item, String name, String description) {
    }

    private record EditToolUse(EditToolKind kind, String targetId) {
    }

    private record EditRangeKey(EditToolKind kind, String targetId) {
    }

    private record EditRangeDraft(class_2338 pos1, class_2338 pos2) {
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

}
