/*
 * Builds a read-only six-row chest menu that lists a dungeon's gates, five per page and one gate
 * per nine-slot row, sorted by source area, then target area, then gate id. The constructor sorts
 * the gates and fills the 54-slot container with labelled stacks. It then registers the chest
 * slots and the player's inventory slots, and the contents are never rebuilt afterwards. Clicks go
 * to the three callbacks the caller supplies: a gate row passes its source area id to the edit
 * action, the back slot runs the back action, and the arrow slots request another page index. Any
 * handled click clears playCloseSound, so only a close with no handled click before it plays the
 * sound.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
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

final class DungeonGateOverviewMenu extends class_1703 {
    private static final int ROWS = 6;
    /**
     * Equals ROWS * 9. The bottom row (slots 45 to 53) holds the controls, which leaves rows 0 to
     * 4 for gates.
     */
    private static final int CONTAINER_SIZE = 54;
    /**
     * Page p shows sorted gate indexes p*5 through p*5+4.
     */
    private static final int GATE_ROWS = 5;
    private static final int PREVIOUS_SLOT = 45;
    private static final int INFO_SLOT = 47;
    private static final int BACK_SLOT = 49;
    private static final int NEXT_SLOT = 53;

    private final class_1263 container = new class_1277(CONTAINER_SIZE);
    private final class_3222 player;
    private final DungeonDefinition definition;
    private final List<DungeonGateDefinition> gates;
    /**
     * Clamped below at 0 but not above at maxPage. A page past the end draws no gate rows, enables
     * only Previous, and ignores clicks on rows.
     */
    private final int page;
    private final Consumer<String> editFromAreaAction;
    private final Runnable backAction;
    private final IntConsumer openPageAction;
    /**
     * Cleared by every handled click; read once when the menu closes.
     */
    private boolean playCloseSound = true;

    DungeonGateOverviewMenu(
            int containerId,
            class_1661 inventory,
            DungeonDefinition definition,
            int page,
            Consumer<String> editFromAreaAction,
            Runnable backAction,
            IntConsumer openPageAction
    ) {
        super(class_3917.field_17327, containerId);
        this.player = (class_3222) inventory.field_7546;
        this.definition = definition;
        // Rendering and click handling both index this sorted list, so row N on a page maps to the
        // same gate in both.
        this.gates = definition.gates().stream()
                .sorted(Comparator.comparing(DungeonGateDefinition::fromAreaId)
                        .thenComparing(DungeonGateDefinition::toAreaId)
                        .thenComparing(DungeonGateDefinition::id))
                .toList();
        this.page = Math.max(0, page);
        this.editFromAreaAction = editFromAreaAction;
        this.backAction = backAction;
        this.openPageAction = openPageAction;
        this.buildContents();
        this.addChestSlots();
        this.addPlayerInventory(inventory);
    }

    private void buildContents() {
        this.fillBackground();
        // Example: with 12 gates on page 2, start is 10 and end is min(12, 15) = 12, so only rows
        // 0 and 1 are drawn.
        int start = this.page * GATE_ROWS;
        int end = Math.min(this.gates.size(), start + GATE_ROWS);

        for (int index = start; index < end; index++) {
            this.renderGateRow(index - start, this.gates.get(index));
        }

        // Slot 22 is row 2, column 4, the middle of the gate area, so the placeholder sits centred
        // when there are no rows.
        if (this.gates.isEmpty()) {
            this.container.method_5447(22, this.namedItem(
                    class_1802.field_8077,
                    ModTexts.tr("gate_overview.none").method_27692(class_124.field_1080),
                    List.of(ModTexts.tr("gate_overview.none.desc").method_27692(class_124.field_1054))
            ));
        }

        // Java integer division truncates toward zero, so 0 gates give (-1)/5 = 0 and one page is
        // shown. 10 gates give 9/5 = 1 (two pages), and 11 gates give 2.
        int maxPage = Math.max(0, (this.gates.size() - 1) / GATE_ROWS);
        // The Previous and Next stacks are always placed. On the first or last page only their
        // name format changes, and the click handler applies the same bounds.
        this.container.method_5447(PREVIOUS_SLOT, this.namedItem(
                class_1802.field_8107,
                ModTexts.tr("menu.previous").method_27692(this.page > 0 ? class_124.field_1054 : class_124.field_1063),
                List.of(ModTexts.tr("menu.page", this.page + 1, maxPage + 1).method_27692(class_124.field_1080))
        ));
        this.container.method_5447(INFO_SLOT, this.namedItem(
                class_1802.field_8529,
                ModTexts.tr("gate_overview.title").method_27695(class_124.field_1075, class_124.field_1067),
                List.of(
                        ModTexts.tr("gate_overview.route.desc").method_27692(class_124.field_1080),
                        ModTexts.tr("gate_overview.click_hint").method_27692(class_124.field_1054),
                        ModTexts.tr("menu.page", this.page + 1, maxPage + 1).method_27692(class_124.field_1063)
                )
        ));
        this.container.method_5447(BACK_SLOT, this.namedItem(
                class_1802.field_8107,
                ModTexts.tr("area_settings.back").method_27692(class_124.field_1054),
                List.of(ModTexts.tr("flow.back_area_editor.desc").method_27692(class_124.field_1080))
        ));
        this.container.method_5447(NEXT_SLOT, this.namedItem(
                class_1802.field_8107,
                ModTexts.tr("menu.next").method_27692(this.page < maxPage ? class_124.field_1054 : class_124.field_1063),
                List.of(ModTexts.tr("menu.page", this.page + 1, maxPage + 1).method_27692(class_124.field_1080))
        ));
    }

    /**
     * Column 0 shows the source area, column 1 the gate id, column 2 the target area, and column 3
     * the trigger-bounds status. Columns 4 to 8 keep the filler, but a click on them still counts
     * as a click on this gate.
     */
    private void renderGateRow(int row, DungeonGateDefinition gate) {
        int base = row * 9;
        // An id with no matching area yields null, which areaIcon, areaColor and areaTypeName each
        // turn into a not-set fallback instead of failing.
        DungeonAreaDefinition fromArea = this.findArea(gate.fromAreaId());
        DungeonAreaDefinition toArea = this.findArea(gate.toAreaId());

        this.container.method_5447(base, this.namedItem(
                this.areaIcon(fromArea),
                class_2561.method_43470(gate.fromAreaId() + " [" + this.areaTypeName(fromArea) + "]").method_27692(this.areaColor(fromArea)),
                List.of(
                        ModTexts.tr("gate_overview.from_area").method_27692(class_124.field_1080),
                        ModTexts.tr("gate_overview.edit_bounds_hint").method_27692(class_124.field_1054)
                )
        ));
        this.container.method_5447(base + 1, this.namedItem(
                class_1802.field_8107,
                class_2561.method_43470("->").method_27695(class_124.field_1054, class_124.field_1067),
                List.of(class_2561.method_43470(gate.id()).method_27692(class_124.field_1080))
        ));
        this.container.method_5447(base + 2, this.namedItem(
                this.areaIcon(toArea),
                class_2561.method_43470(gate.toAreaId() + " [" + this.areaTypeName(toArea) + "]").method_27692(this.areaColor(toArea)),
                List.of(ModTexts.tr("gate_overview.to_area").method_27692(class_124.field_1080))
        ));

        // A null triggerArea selects the missing-bounds icon, text and format. Any non-null value
        // counts as set, and its contents are not checked.
        this.container.method_5447(base + 3, this.namedItem(
                gate.triggerArea() == null ? class_1802.field_8197 : class_1802.field_8839,
                ModTexts.tr(gate.triggerArea() == null ? "gate_overview.bounds_missing" : "gate_overview.bounds_ok")
                        .method_27695(gate.triggerArea() == null ? class_124.field_1061 : class_124.field_1060, class_124.field_1067),
                List.of(
                        ModTexts.tr("gate_overview.gate", gate.id()).method_27692(class_124.field_1080),
                        ModTexts.tr("gate_overview.condition_count", gate.conditions().size()).method_27692(class_124.field_1080)
                )
        ));
    }

    /**
     * Linear scan of the dungeon's areas that returns the first one with an equal id, or null when
     * none matches.
     */
    private DungeonAreaDefinition findArea(String areaId) {
        return this.definition.areas().stream()
                .filter(area -> areaId.equals(area.id()))
                .findFirst()
                .orElse(null);
    }

    private class_1792 areaIcon(DungeonAreaDefinition area) {
        if (area == null) {
            return class_1802.field_8077;
        }
        // A switch expression over the enum has no default branch, so a new area type will not
        // compile until each of these switches handles it.
        return switch (area.type()) {
            case EXPLORE -> class_1802.field_8895;
            case MINIBOSS -> class_1802.field_8494;
            case BOSS -> class_1802.field_8137;
        };
    }

    private class_124 areaColor(DungeonAreaDefinition area) {
        if (area == null) {
            return class_124.field_1061;
        }
        return switch (area.type()) {
            case EXPLORE -> class_124.field_1075;
            case MINIBOSS -> class_124.field_1065;
            case BOSS -> class_124.field_1061;
        };
    }

    private String areaTypeName(DungeonAreaDefinition area) {
        // Uses the enum constant's name as-is for display. Only the missing case goes through
        // translation.
        return area == null ? ModTexts.tr("common.not_set").getString() : area.type().name();
    }

    private void fillBackground() {
        // Every slot gets filler first, so slots that buildContents never writes still show the
        // blank-named stack.
        class_1799 filler = this.namedItem(class_1802.field_8871, class_2561.method_43473(), List.of());
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            this.container.method_5447(slot, filler.method_7972());
        }
    }

    /**
     * The name is always set. Lore is added only for a non-empty list, so the filler carries no
     * lore component.
     */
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
                // Chest slots sit on an 18-pixel grid starting at x=8, y=18. The overridden
                // per-slot check returns false for every player.
                this.method_7621(new class_1735(this.container, column + row * 9, 8 + column * 18, 18 + row * 18) {
                    @Override
                    public boolean method_7674(class_1657 player) {
                        return false;
                    }
                });
            }
        }
    }

    /**
     * The three main inventory rows use inventory indexes 9 to 35 from y=140, and the hotbar uses
     * indexes 0 to 8 at y=198. These become menu slots 54 to 89, so clicks on them fall through
     * every check in the click handler.
     */
    private void addPlayerInventory(class_1661 inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.method_7621(new class_1735(inventory, column + row * 9 + 9, 8 + column * 18, 140 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.method_7621(new class_1735(inventory, column, 8 + column * 18, 198));
        }
    }

    /**
     * Super is not called, so this method alone decides what any click does. Example: on page 1,
     * slot 20 is row 2, giving gate index 1*5+2 = 7, and the menu edits that gate's source area.
     * Clicks from a player that is not a server player are dropped.
     */
    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (!(player instanceof class_3222)) {
            return;
        }
        int row = slotId / 9;
        int gateIndex = this.page * GATE_ROWS + row;
        // slotId >= 0 excludes negative ids such as clicks outside the window, since Java division
        // would otherwise give a negative row.
        if (slotId >= 0 && row >= 0 && row < GATE_ROWS && gateIndex < this.gates.size()) {
            this.playCloseSound = false;
            this.editFromAreaAction.accept(this.gates.get(gateIndex).fromAreaId());
            return;
        }
        if (slotId == BACK_SLOT) {
            this.playCloseSound = false;
            this.backAction.run();
            return;
        }
        // Recomputed with the same formula as buildContents, so the enabled state of the arrows
        // and the click rules match.
        int maxPage = Math.max(0, (this.gates.size() - 1) / GATE_ROWS);
        if (slotId == PREVIOUS_SLOT && this.page > 0) {
            this.playCloseSound = false;
            this.openPageAction.accept(this.page - 1);
            return;
        }
        if (slotId == NEXT_SLOT && this.page < maxPage) {
            this.playCloseSound = false;
            this.openPageAction.accept(this.page + 1);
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
        // The container is handed the player after super runs. The sound plays at the player's
        // block position only when no handled click cleared the flag and the player is a server
        // player.
        super.method_7595(player);
        this.container.method_5432(player);
        if (this.playCloseSound && player instanceof class_3222 serverPlayer) {
            serverPlayer.method_51469().method_8396(
                    null,
                    player.method_24515(),
                    class_3417.field_15015.comp_349(),
                    class_3419.field_15248,
                    0.7F,
                    0.85F
            );
        }
    }
}
