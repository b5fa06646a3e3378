/*
 * Draws a dungeon's ordered area flow as a zigzag path of up to 15 positions: rows 0, 2 and 4 of a
 * six-row grid, on the even columns. The odd cells between consecutive positions hold arrows that
 * show gate status. The order comes from the definition's flowAreaIds or, when that list is empty,
 * is inferred by walking gates from a start area. While drawing, renderFlow records which grid
 * slot maps to which flow index in editableFlowSlots and arrowSlots. The click handler reads those
 * maps to pass a flow index to chooseAreaForSlotAction, so buildContents must run before any
 * click. The bottom row has back, info and a validation item that checks the flow starts with
 * EXPLORE and ends with BOSS.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntConsumer;

import jp.fenvinia.cobblemondungeon.Cobblemondungeon;
import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonGateDefinition;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3917;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

final class DungeonFlowMenu extends class_1703 {
    private static final int ROWS = 6;
    private static final int CONTAINER_SIZE = ROWS * 9;
    private static final int BACK_SLOT = 49;
    private static final int INFO_SLOT = 50;
    private static final int VALIDATION_SLOT = 51;
    /**
     * Three rows times five columns give 15 positions. The rows and columns between them are left
     * for arrows.
     */
    private static final int[] FLOW_ROWS = {0, 2, 4};
    private static final int[] AREA_COLUMNS = {0, 2, 4, 6, 8};

    private final class_1263 container = new class_1277(CONTAINER_SIZE);
    private final class_3222 player;
    private final DungeonDefinition definition;
    private final List<String> flowAreaIds;
    /**
     * Both maps go from container slot id to flow index. For an arrow, the index is the position
     * the arrow leads into.
     */
    private final Map<Integer, Integer> editableFlowSlots = new HashMap<>();
    private final Map<Integer, Integer> arrowSlots = new HashMap<>();
    private final IntConsumer chooseAreaForSlotAction;
    private final Runnable backAction;
    private boolean playCloseSound = true;

    DungeonFlowMenu(int containerId, class_1661 inventory, DungeonDefinition definition, IntConsumer chooseAreaForSlotAction, Runnable backAction) {
        super(class_3917.field_17327, containerId);
        this.player = (class_3222) inventory.field_7546;
        // This field must be set before the next line, because inferredFlowAreaIds calls findArea,
        // which reads it.
        this.definition = definition;
        this.flowAreaIds = definition.flowAreaIds().isEmpty() ? inferredFlowAreaIds(definition) : definition.flowAreaIds();
        this.chooseAreaForSlotAction = chooseAreaForSlotAction;
        this.backAction = backAction;
        buildContents();
        addChestSlots();
        addPlayerInventory(inventory);
    }

    private void buildContents() {
        fillBackground();
        renderFlow();
        container.method_5447(BACK_SLOT, namedItem(class_1802.field_8107, ModTexts.tr("area_settings.back").method_27692(class_124.field_1054), List.of(
                ModTexts.tr("flow.back_area_editor.desc").method_27692(class_124.field_1080)
        )));
        container.method_5447(INFO_SLOT, namedItem(class_1802.field_8251, ModTexts.tr("area_hub.dungeon_flow").method_27695(class_124.field_1076, class_124.field_1067), List.of(
                ModTexts.tr("flow.info.initial_slot").method_27692(class_124.field_1080),
                ModTexts.tr("flow.info.layout").method_27692(class_124.field_1080),
                ModTexts.tr("flow.info.click_hint").method_27692(class_124.field_1054),
                ModTexts.tr("flow.info.auto_arrows").method_27692(class_124.field_1063)
        )));
        container.method_5447(VALIDATION_SLOT, flowValidationItem());
    }

    private void renderFlow() {
        // Entries of flowAreaIds past index 14 are never drawn or clickable.
        int maxAreas = FLOW_ROWS.length * AREA_COLUMNS.length;
        for (int index = 0; index < maxAreas; index++) {
            int slot = areaSlot(index);
            // Every position is registered as clickable, including empty or unknown ones.
            editableFlowSlots.put(slot, index);
            String areaId = flowAreaId(index);
            // An id with no matching area is drawn the same way as an empty position.
            DungeonAreaDefinition area = areaId == null ? null : findArea(areaId);
            if (area == null) {
                container.method_5447(slot, emptyAreaSlot(index));
            } else {
                container.method_5447(slot, areaItem(area, index == 0));
            }
            int nextIndex = index + 1;
            int arrowSlot = arrowSlot(index);
            // An arrow points from index to index + 1. arrowSlot returns -1 only for the last
            // position, so no arrow is drawn after index 14.
            if (arrowSlot >= 0 && nextIndex < maxAreas) {
                arrowSlots.put(arrowSlot, nextIndex);
                renderArrow(arrowSlot, index, nextIndex, arrowDirection(index));
            }
        }
    }

    private void renderArrow(int arrowSlot, int fromIndex, int toIndex, FlowArrowDirection direction) {
        String fromAreaId = flowAreaId(fromIndex);
        String toAreaId = flowAreaId(toIndex);
        DungeonAreaDefinition fromArea = fromAreaId == null ? null : findArea(fromAreaId);
        DungeonAreaDefinition toArea = toAreaId == null ? null : findArea(toAreaId);
        // The arrow stays a placeholder until both ends name known areas. Only then is a gate
        // between them looked up.
        if (fromArea == null || toArea == null) {
            container.method_5447(arrowSlot, emptyArrowSlot(toIndex, direction));
            return;
        }
        DungeonGateDefinition gate = findGate(fromArea.id(), toArea.id());
        container.method_5447(arrowSlot, gateItem(fromArea.id(), toArea.id(), gate, toIndex, direction));
    }

    private List<String> inferredFlowAreaIds(DungeonDefinition definition) {
        List<DungeonAreaDefinition> sorted = definition.areas().stream().sorted(Comparator.comparing(DungeonAreaDefinition::id)).toList();
        List<String> result = new ArrayList<>();
        Set<String> visited = new HashSet<>();
        // The start area is "explore_1" if it exists. Otherwise it is the first area by id that no
        // gate leads into. If every area is a gate target, it is the first area by id; with no
        // areas it is null and the result is empty.
        DungeonAreaDefinition current = findArea("explore_1");
        if (current == null) {
            current = sorted.stream()
                    .filter(candidate -> definition.gates().stream().noneMatch(gate -> candidate.id().equals(gate.toAreaId())))
                    .findFirst()
                    .orElse(sorted.isEmpty() ? null : sorted.get(0));
        }
        // visited.add returns false on a repeat, so a gate cycle ends the walk.
        while (current != null && visited.add(current.id())) {
            result.add(current.id());
            String currentId = current.id();
            // The next area comes from the gate out of the current area with the smallest target
            // id, ties broken by gate id, skipping targets that are not defined areas. If that
            // target was already visited, the walk stops there instead of trying another gate. For
            // example, gates a->c and c->b starting at a give a, c, b.
            current = definition.gates().stream()
                    .filter(gate -> currentId.equals(gate.fromAreaId()))
                    .sorted(Comparator.comparing(DungeonGateDefinition::toAreaId).thenComparing(DungeonGateDefinition::id))
                    .map(gate -> findArea(gate.toAreaId()))
                    .filter(candidate -> candidate != null)
                    .findFirst()
                    .orElse(null);
        }
        // Areas the walk never reached are appended in id order, so every area appears exactly
        // once.
        for (DungeonAreaDefinition area : sorted) {
            if (visited.add(area.id())) {
                result.add(area.id());
            }
        }
        return result;
    }

    private String flowAreaId(int index) {
        // Out-of-range, null and blank entries all count as unset.
        if (index < 0 || index >= flowAreaIds.size()) {
            return null;
        }
        String areaId = flowAreaIds.get(index);
        return areaId == null || areaId.isBlank() ? null : areaId;
    }

    private int areaSlot(int index) {
        // Odd rows run right to left, which makes the path zigzag. For example, index 7 is row
        // index 1, position 2, so it maps to column AREA_COLUMNS[2] = 4 on row 2, giving slot 22.
        int rowIndex = index / AREA_COLUMNS.length;
        int positionInRow = index % AREA_COLUMNS.length;
        int row = FLOW_ROWS[rowIndex];
        int column = rowIndex % 2 == 0 ? AREA_COLUMNS[positionInRow] : AREA_COLUMNS[AREA_COLUMNS.length - 1 - positionInRow];
        return row * 9 + column;
    }

    private int arrowSlot(int index) {
        int rowIndex = index / AREA_COLUMNS.length;
        int positionInRow = index % AREA_COLUMNS.length;
        if (positionInRow < AREA_COLUMNS.length - 1) {
            // Within a row, the arrow is the cell after the area in reading direction. For
            // example, index 2 (slot 4) gets 5, and index 7 (slot 22) gets 21.
            return rowIndex % 2 == 0 ? areaSlot(index) + 1 : areaSlot(index) - 1;
        }
        if (index + 1 < FLOW_ROWS.length * AREA_COLUMNS.length) {
            // The last position of a row gets the cell directly below. For example, index 4 at
            // slot 8 gets 17, which leads to index 5 at slot 26.
            return areaSlot(index) + 9;
        }
        return -1;
    }

    private FlowArrowDirection arrowDirection(int index) {
        int rowIndex = index / AREA_COLUMNS.length;
        int positionInRow = index % AREA_COLUMNS.length;
        if (positionInRow == AREA_COLUMNS.length - 1) {
            // For example, index 4 gives DOWN, index 2 gives RIGHT, and index 7 gives LEFT.
            return FlowArrowDirection.DOWN;
        }
        return rowIndex % 2 == 0 ? FlowArrowDirection.RIGHT : FlowArrowDirection.LEFT;
    }

    private class_1799 areaItem(DungeonAreaDefinition area, boolean initialArea) {
        // The initial area adds class_124.field_1067 to its name and uses fixed-slot lore instead
        // of the change-slot hint.
        return namedItem(areaIcon(area.type()), class_2561.method_43470(area.id()).method_27695(areaColor(area.type()), initialArea ? class_124.field_1067 : class_124.field_1070), List.of(
                ModTexts.tr("common.type", area.type().name()).method_27692(class_124.field_1080),
                ModTexts.tr(initialArea ? "flow.initial_area_fixed" : "flow.slot_label").method_27692(initialArea ? class_124.field_1060 : class_124.field_1063),
                ModTexts.tr(initialArea ? "flow.initial_slot_fixed" : "flow.change_slot_hint").method_27692(class_124.field_1054)
        ));
    }

    private class_1799 emptyAreaSlot(int index) {
        // Position 0 uses its own item and a missing-initial-area message. Every other empty
        // position gets the generic empty-slot text.
        return namedItem(index == 0 ? class_1802.field_8077 : class_1802.field_8240, ModTexts.tr(index == 0 ? "flow.initial_area_missing" : "flow.empty_slot").method_27692(index == 0 ? class_124.field_1061 : class_124.field_1080), List.of(
                ModTexts.tr("flow.slot", index + 1).method_27692(class_124.field_1063),
                ModTexts.tr(index == 0 ? "flow.initial_area_missing.desc" : "flow.select_slot_hint").method_27692(class_124.field_1054)
        ));
    }

    private class_1799 gateItem(String fromAreaId, String toAreaId, DungeonGateDefinition gate, int targetFlowIndex, FlowArrowDirection direction) {
        // There are three states: no gate is "pending", a gate without a triggerArea is
        // "bounds_missing", and otherwise "ok". Only "ok" gets class_124.field_1060 as its first
        // formatting.
        boolean boundsOk = gate != null && gate.triggerArea() != null;
        return namedItem(arrowItem(direction), ModTexts.tr(gate == null ? "flow.gate.pending" : boundsOk ? "flow.gate.ok" : "flow.gate.bounds_missing").method_27695(gate != null && boundsOk ? class_124.field_1060 : class_124.field_1054, class_124.field_1067), List.of(
                class_2561.method_43470(fromAreaId + " -> " + toAreaId).method_27692(class_124.field_1080),
                ModTexts.tr("flow.target_slot", targetFlowIndex + 1).method_27692(class_124.field_1063),
                ModTexts.tr("flow.next_slot_hint").method_27692(class_124.field_1054)
        ));
    }

    private class_1799 emptyArrowSlot(int targetFlowIndex, FlowArrowDirection direction) {
        return namedItem(arrowItem(direction), ModTexts.tr("flow.next_area").method_27692(class_124.field_1063), List.of(
                ModTexts.tr("flow.target_slot", targetFlowIndex + 1).method_27692(class_124.field_1080),
                ModTexts.tr("flow.select_and_create_gate").method_27692(class_124.field_1054)
        ));
    }

    private class_1792 arrowItem(FlowArrowDirection direction) {
        // Each direction maps to one of the three arrow items defined in Cobblemondungeon.
        return switch (direction) {
            case RIGHT -> Cobblemondungeon.DUNGEON_FLOW_ARROW;
            case LEFT -> Cobblemondungeon.DUNGEON_FLOW_ARROW_LEFT;
            case DOWN -> Cobblemondungeon.DUNGEON_FLOW_ARROW_DOWN;
        };
    }

    private class_1799 flowValidationItem() {
        DungeonAreaDefinition first = firstFlowArea();
        DungeonAreaDefinition last = lastFlowArea();
        // The check uses the first and last set entries of the whole flowAreaIds list, not only
        // the 15 shown. Either end being missing or of the wrong type makes the flow invalid.
        boolean startOk = first != null && first.type() == DungeonAreaType.EXPLORE;
        boolean endOk = last != null && last.type() == DungeonAreaType.BOSS;
        boolean ok = startOk && endOk;
        return namedItem(ok ? class_1802.field_8839 : class_1802.field_8197, ModTexts.tr(ok ? "flow.valid" : "flow.invalid").method_27695(ok ? class_124.field_1060 : class_124.field_1061, class_124.field_1067), List.of(
                ModTexts.tr("flow.validation.start", areaSummary(first)).method_27692(startOk ? class_124.field_1060 : class_124.field_1061),
                ModTexts.tr("flow.validation.end", areaSummary(last)).method_27692(endOk ? class_124.field_1060 : class_124.field_1061),
                ModTexts.tr("flow.validation.condition").method_27692(class_124.field_1080)
        ));
    }

    private DungeonAreaDefinition firstFlowArea() {
        for (String areaId : flowAreaIds) {
            if (areaId != null && !areaId.isBlank()) {
                // An unknown first id returns null here rather than falling through to the next
                // entry, so the start shows as not set.
                return findArea(areaId);
            }
        }
        return null;
    }

    private DungeonAreaDefinition lastFlowArea() {
        for (int index = flowAreaIds.size() - 1; index >= 0; index--) {
            String areaId = flowAreaIds.get(index);
            if (areaId != null && !areaId.isBlank()) {
                return findArea(areaId);
            }
        }
        return null;
    }

    private String areaSummary(DungeonAreaDefinition area) {
        // Yields text such as "boss_1 [BOSS]", or the translated not-set text for null.
        return area == null ? ModTexts.tr("common.not_set").getString() : area.id() + " [" + area.type() + "]";
    }

    private DungeonAreaDefinition findArea(String areaId) {
        return definition.areas().stream().filter(area -> areaId.equals(area.id())).findFirst().orElse(null);
    }

    private DungeonGateDefinition findGate(String fromAreaId, String toAreaId) {
        // If several gates join the same pair of areas, only the first in definition order is
        // used.
        return definition.gates().stream()
                .filter(gate -> fromAreaId.equals(gate.fromAreaId()) && toAreaId.equals(gate.toAreaId()))
                .findFirst()
                .orElse(null);
    }

    private class_1792 areaIcon(DungeonAreaType type) {
        return switch (type) {
            case EXPLORE -> class_1802.field_8895;
            case MINIBOSS -> class_1802.field_8494;
            case BOSS -> class_1802.field_8137;
        };
    }

    private class_124 areaColor(DungeonAreaType type) {
        return switch (type) {
            case EXPLORE -> class_124.field_1075;
            case MINIBOSS -> class_124.field_1065;
            case BOSS -> class_124.field_1061;
        };
    }

    private enum FlowArrowDirection {
        RIGHT,
        LEFT,
        DOWN
    }

    private void fillBackground() {
        // Drawn first, so every slot the other items don't overwrite shows this unnamed filler.
        class_1799 filler = namedItem(class_1802.field_8871, class_2561.method_43473(), List.of());
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            container.method_5447(slot, filler.method_7972());
        }
    }

    private class_1799 namedItem(class_1792 item, class_2561 name, List<class_2561> lore) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, name);
        if (!lore.isEmpty()) {
            stack.method_57379(class_9334.field_49632, new class_9290(lore));
        }
        return stack;
    }

    private void addChestSlots() {
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < 9; column++) {
                // The grid occupies menu ids 0 to 53 and matches container slot ids. That is why
                // the slot ids stored in the maps can be compared with clicked ids directly.
                method_7621(new class_1735(container, column + row * 9, 8 + column * 18, 18 + row * 18) {
                    @Override
                    public boolean method_7674(class_1657 player) {
                        return false;
                    }
                });
            }
        }
    }

    private void addPlayerInventory(class_1661 inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Player slots follow as menu ids 54 to 89, which match no entry in either map, so
                // clicking them does nothing.
                method_7621(new class_1735(inventory, column + row * 9 + 9, 8 + column * 18, 140 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            method_7621(new class_1735(inventory, column, 8 + column * 18, 198));
        }
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (!(player instanceof class_3222)) {
            return;
        }
        // The back slot is checked first. Arrow and area slots never overlap, so the order of the
        // later checks does not change which one handles a click.
        if (slotId == BACK_SLOT) {
            this.playCloseSound = false;
            backAction.run();
            return;
        }
        if (arrowSlots.containsKey(slotId)) {
            this.playCloseSound = false;
            // An arrow passes the index of the position it leads into. For example, the arrow at
            // slot 17 passes 5.
            chooseAreaForSlotAction.accept(arrowSlots.get(slotId));
            return;
        }
        if (editableFlowSlots.containsKey(slotId)) {
            int flowIndex = editableFlowSlots.get(slotId);
            // Position 0 is locked once it holds an id. While it is unset, clicking it opens the
            // chooser like any other position.
            if (flowIndex == 0 && flowAreaId(0) != null) {
                return;
            }
            // Cleared before the callback, as in the back branch, so a close caused by the
            // callback plays no sound.
            this.playCloseSound = false;
            chooseAreaForSlotAction.accept(flowIndex);
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        this.container.method_5432(player);
        // The sound plays only when the menu closes without a back, arrow or position click having
        // started a callback.
        if (this.playCloseSound && player instanceof class_3222 serverPlayer) {
            serverPlayer.method_51469().method_8396(null, player.method_24515(), class_3417.field_15015.comp_349(), class_3419.field_15248, 0.7F, 0.85F);
        }
    }
}
