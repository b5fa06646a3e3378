package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import jp.fenvinia.cobblemondungeon.Cobblemondungeon;
import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonBox;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonGateDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPosition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPoolType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerRole;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_747;

/**
 * Holds the per-player editor state, with every map keyed by player UUID. Edit sessions, pending
 * clicks and saved inventories live only in these maps, while dungeon data goes through the
 * registry.
 */
public final class DungeonRuntimeManager {
    private final DungeonRegistry registry = new DungeonRegistry();
    /**
     * The two bound corners are kept between clicks so the first and second click can come in
     * either order. The box is written only once this player has clicked both.
     */
    private final Map<UUID, class_243> pendingBoundPos1 = new HashMap<>();
    private final Map<UUID, class_243> pendingBoundPos2 = new HashMap<>();
    private final Map<UUID, SelectionRequest> pendingSelections = new HashMap<>();
    private final Map<UUID, NpcPlacementRequest> pendingNpcPlacements = new HashMap<>();
    private final Map<UUID, EditModeSession> editModeSessions = new HashMap<>();
    /**
     * An entry exists only when the confiscated snapshot held at least one non-empty stack.
     */
    private final Map<UUID, List<class_1799>> confiscatedInventories = new HashMap<>();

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

    private record SelectionRequest(SelectionKind kind, String dungeonId, String targetId, int positionIndex) {
    }

    private record EditModeSession(
            String dungeonId,
            List<class_1799> savedInventory,
            Map<EditRangeKey, EditRangeDraft> pendingRanges,
            String areaId
    ) {
        private EditModeSession withAreaId(String areaId) {
            return new EditModeSession(dungeonId, savedInventory, pendingRanges, areaId);
        }
    }

    private record EditTool(EditToolKind kind, String targetId, class_1792 item, String name, String description) {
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
}
