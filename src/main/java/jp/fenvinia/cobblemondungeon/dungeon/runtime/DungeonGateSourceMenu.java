/*
 * Builds a read-only six-row chest menu that lists a dungeon's areas sorted by id, one per slot in
 * slots 0 to 44, for choosing the source area of a new gate. Each area stack shows the area type
 * and how many existing gates start in that area. A click on an area passes its id to
 * selectFromAreaAction, and a click on the back slot runs backAction. There is no paging, so areas
 * after the 45th in sorted order are neither shown nor selectable. As in the gate overview, a
 * handled click clears playCloseSound so that closing afterwards stays silent.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaType;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;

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

final class DungeonGateSourceMenu extends class_1703 {
    private static final int ROWS = 6;
    private static final int CONTAINER_SIZE = 54;
    /**
     * Rows 0 to 4 hold areas, and the bottom row holds the info and back stacks.
     */
    private static final int AREA_SLOT_COUNT = 45;
    private static final int INFO_SLOT = 47;
    private static final int BACK_SLOT = 49;

    private final class_1263 container = new class_1277(CONTAINER_SIZE);
    private final class_3222 player;
    private final DungeonDefinition definition;
    /**
     * The slot number equals the index in this sorted list, which lets the click handler map a
     * slot straight back to an area.
     */
    private final List<DungeonAreaDefinition> areas;
    private final Consumer<String> selectFromAreaAction;
    private final Runnable backAction;
    private boolean playCloseSound = true;

    DungeonGateSourceMenu(
            int containerId,
            class_1661 inventory,
            DungeonDefinition definition,
            Consumer<String> selectFromAreaAction,
            Runnable backAction
    ) {
        super(class_3917.field_17327, containerId);
        this.player = (class_3222) inventory.field_7546;
        this.definition = definition;
        // Sorting is by id only, so the order is the same every time the menu is built.
        this.areas = definition.areas().stream()
                .sorted(Comparator.comparing(DungeonAreaDefinition::id))
                .toList();
        this.selectFromAreaAction = selectFromAreaAction;
        this.backAction = backAction;
        this.buildContents();
        this.addChestSlots();
        this.addPlayerInventory(inventory);
    }

    private void buildContents() {
        this.fillBackground();
        // Example: with 50 areas, count is 45, and the last five sorted areas are not placed.
        int count = Math.min(this.areas.size(), AREA_SLOT_COUNT);
        for (int index = 0; index < count; index++) {
            DungeonAreaDefinition area = this.areas.get(index);
            this.container.method_5447(index, this.areaItem(area));
        }
        this.container.method_5447(INFO_SLOT, this.namedItem(
                class_1802.field_8529,
                ModTexts.tr("gate_source.title").method_27695(class_124.field_1060, class_124.field_1067),
                List.of(
                        ModTexts.tr("gate_source.desc").method_27692(class_124.field_1080),
                        ModTexts.tr("gate_source.next_hint").method_27692(class_124.field_1054)
                )
        ));
        this.container.method_5447(BACK_SLOT, this.namedItem(
                class_1802.field_8107,
                ModTexts.tr("area_settings.back").method_27692(class_124.field_1054),
                List.of(ModTexts.tr("gate.create.cancel").method_27692(class_124.field_1080))
        ));
    }

    private class_1799 areaItem(DungeonAreaDefinition area) {
        // Scans every gate for each area shown, counting those whose fromAreaId equals this area's
        // id. Gates that point into the area are not counted.
        long outgoingCount = this.definition.gates().stream()
                .filter(gate -> area.id().equals(gate.fromAreaId()))
                .count();
        return this.namedItem(
                this.areaIcon(area.type()),
                class_2561.method_43470(area.id()).method_27692(this.areaColor(area.type())),
                List.of(
                        ModTexts.tr("common.type", area.type().name()).method_27692(class_124.field_1080),
                        ModTexts.tr("gate_source.outgoing_count", outgoingCount).method_27692(class_124.field_1062),
                        ModTexts.tr("gate_source.select_hint").method_27692(class_124.field_1054)
                )
        );
    }

    /**
     * Unlike the overview menu, these helpers take the type directly and have no missing-area
     * branch, because every listed area comes from the definition itself.
     */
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

    private void fillBackground() {
        // Fills all 54 slots first, so unused area slots and the unused bottom-row slots show the
        // blank filler.
        class_1799 filler = this.namedItem(class_1802.field_8871, class_2561.method_43473(), List.of());
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            this.container.method_5447(slot, filler.method_7972());
        }
    }

    /**
     * The name is always set. Lore is attached only when the list is non-empty.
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
                // Chest slots are on an 18-pixel grid from x=8, y=18. The overridden per-slot
                // check returns false for every player.
                this.method_7621(new class_1735(this.container, column + row * 9, 8 + column * 18, 18 + row * 18) {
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
                // The main inventory indexes 9 to 35 start at y=140, and the hotbar indexes 0 to 8
                // sit at y=198. These become menu slots 54 to 89, which the click handler ignores.
                this.method_7621(new class_1735(inventory, column + row * 9 + 9, 8 + column * 18, 140 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.method_7621(new class_1735(inventory, column, 8 + column * 18, 198));
        }
    }

    /**
     * Super is not called, so only the checks below act. A slot counts as an area only when it is
     * below 45 and below the number of areas, which makes filler slots after the last area do
     * nothing.
     */
    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (!(player instanceof class_3222)) {
            return;
        }
        if (slotId >= 0 && slotId < AREA_SLOT_COUNT && slotId < this.areas.size()) {
            this.playCloseSound = false;
            this.selectFromAreaAction.accept(this.areas.get(slotId).id());
            return;
        }
        if (slotId == BACK_SLOT) {
            this.playCloseSound = false;
            this.backAction.run();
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
        // After super and the container hand-off, the close sound plays only when no area or back
        // click cleared the flag and the player is a server player.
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
