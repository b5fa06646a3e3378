/*
 * Shows a six-row hub for one dungeon definition whose buttons hand control to four callbacks:
 * area list, dungeon flow, gate source and back. Two lore lines show the number of areas and the
 * number of filled flow entries, both read once when the menu is built. The constructor registers
 * the chest slots before the player's inventory, so click ids 0 to 53 equal container indices. A
 * click on a button id clears playCloseSound and then runs its callback; closing without such a
 * click plays a sound.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.List;

import jp.fenvinia.cobblemondungeon.ModTexts;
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

/**
 * Six-row hub with three navigation buttons, a back button and an info item. The info item is
 * display only: no click on it is handled.
 */
final class DungeonAreaHubMenu extends class_1703 {
    private static final int ROWS = 6;
    private static final int CONTAINER_SIZE = ROWS * 9;
    /**
     * 20, 22 and 24 are columns 2, 4 and 6 of row 2. 49 is column 4 of row 5. 53 is the last slot.
     */
    private static final int AREA_LIST_SLOT = 20;
    private static final int GATE_SOURCE_SLOT = 22;
    private static final int DUNGEON_FLOW_SLOT = 24;
    private static final int INFO_SLOT = 49;
    private static final int BACK_SLOT = 53;

    private final class_1263 container = new class_1277(CONTAINER_SIZE);
    private final class_3222 player;
    private final DungeonDefinition definition;
    private final Runnable areaListAction;
    private final Runnable dungeonFlowAction;
    private final Runnable gateSourceAction;
    private final Runnable backAction;
    /**
     * Cleared by each handled click before its callback; closing plays a sound only while it is
     * true.
     */
    private boolean playCloseSound = true;

    DungeonAreaHubMenu(
            int containerId,
            class_1661 inventory,
            DungeonDefinition definition,
            Runnable areaListAction,
            Runnable dungeonFlowAction,
            Runnable gateSourceAction,
            Runnable backAction
    ) {
        // The six-row menu type matches the 54 container slots.
        super(class_3917.field_17327, containerId);
        // The inventory's owner must be a server player, or this cast throws ClassCastException.
        this.player = (class_3222) inventory.field_7546;
        this.definition = definition;
        this.areaListAction = areaListAction;
        this.dungeonFlowAction = dungeonFlowAction;
        this.gateSourceAction = gateSourceAction;
        this.backAction = backAction;
        // Container slots must be added before the player's inventory so that handler ids for the
        // chest part equal the slot constants.
        buildContents();
        addChestSlots();
        addPlayerInventory(inventory);
    }

    private void buildContents() {
        fillBackground();
        container.method_5447(AREA_LIST_SLOT, namedItem(
                class_1802.field_8529,
                ModTexts.tr("area_hub.area_list").method_27695(class_124.field_1075, class_124.field_1067),
                java.util.List.of(
                        ModTexts.tr("area_hub.area_list.desc").method_27692(class_124.field_1080),
                        ModTexts.tr("area_hub.area_count", definition.areas().size()).method_27692(class_124.field_1063)
                )
        ));
        // Counts only flow ids that are non-null and non-blank: for "a", "", null, " " and "b" the
        // lore shows 2.
        container.method_5447(DUNGEON_FLOW_SLOT, namedItem(
                class_1802.field_8251,
                ModTexts.tr("area_hub.dungeon_flow").method_27695(class_124.field_1076, class_124.field_1067),
                java.util.List.of(
                        ModTexts.tr("area_hub.dungeon_flow.desc").method_27692(class_124.field_1080),
                        ModTexts.tr("area_hub.configured_slots", definition.flowAreaIds().stream()
                                .filter(id -> id != null && !id.isBlank())
                                .count()).method_27692(class_124.field_1063)
                )
        ));
        container.method_5447(GATE_SOURCE_SLOT, namedItem(
                class_1802.field_8594,
                ModTexts.tr("gate_source.title").method_27695(class_124.field_1060, class_124.field_1067),
                java.util.List.of(ModTexts.tr("gate_source.desc").method_27692(class_124.field_1080))
        ));
        container.method_5447(INFO_SLOT, namedItem(
                class_1802.field_8895,
                ModTexts.tr("area_hub.title").method_27695(class_124.field_1054, class_124.field_1067),
                java.util.List.of(
                        ModTexts.tr("area_hub.info.desc").method_27692(class_124.field_1080),
                        ModTexts.tr("area_hub.info.hint").method_27692(class_124.field_1054)
                )
        ));
        container.method_5447(BACK_SLOT, namedItem(
                class_1802.field_8107,
                ModTexts.tr("edit.back_global").method_27692(class_124.field_1054),
                java.util.List.of(ModTexts.tr("area_hub.back.desc").method_27692(class_124.field_1080))
        ));
    }

    private void fillBackground() {
        class_1799 filler = namedItem(class_1802.field_8871, class_2561.method_43473(), java.util.List.of());
        // A fresh copy per slot, so no slots share one mutable stack.
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            container.method_5447(slot, filler.method_7972());
        }
    }

    /**
     * Lore is set only for a non-empty list; the filler carries an empty name and no lore.
     */
    private class_1799 namedItem(class_1792 item, class_2561 name, java.util.List<class_2561> lore) {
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
                // x = 8 + column * 18, y = 18 + row * 18, so slot 20 (row 2, column 2) sits at 44,
                // 54. The take check returns false so nothing displayed can be picked up.
                this.method_7621(new class_1735(container, column + row * 9, 8 + column * 18, 18 + row * 18) {
                    @Override
                    public boolean method_7674(class_1657 player) {
                        return false;
                    }
                });
            }
        }
    }

    private void addPlayerInventory(class_1661 inventory) {
        // Main inventory indices 9 to 35 start here; the hotbar at inventoryTop + 58 = 198 sits
        // four pixels below the third main row, which ends at 140 + 54.
        int inventoryTop = 140;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.method_7621(new class_1735(inventory, column + row * 9 + 9, 8 + column * 18, inventoryTop + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.method_7621(new class_1735(inventory, column, 8 + column * 18, inventoryTop + 58));
        }
    }

    /**
     * Super is never called, so no stack moves. Any id other than the four buttons, including
     * player inventory ids 54 to 89, falls through with no effect.
     */
    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (!(player instanceof class_3222)) {
            return;
        }
        // Clearing the flag before the callback keeps a close caused by that callback silent; the
        // other branches follow the same order.
        if (slotId == AREA_LIST_SLOT) {
            playCloseSound = false;
            areaListAction.run();
            return;
        }
        if (slotId == DUNGEON_FLOW_SLOT) {
            playCloseSound = false;
            dungeonFlowAction.run();
            return;
        }
        if (slotId == GATE_SOURCE_SLOT) {
            playCloseSound = false;
            gateSourceAction.run();
            return;
        }
        if (slotId == BACK_SLOT) {
            playCloseSound = false;
            backAction.run();
        }
    }

    /**
     * Shift-click transfer returns the empty stack, so nothing is moved.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        return class_1799.field_8037;
    }

    /**
     * No distance or state check, so the menu stays valid until it is closed.
     */
    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    /**
     * After super and the container's close hook, the sound plays at the player's block position
     * only if no button was handled; the null first argument excludes no listener.
     */
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        container.method_5432(player);
        if (playCloseSound && player instanceof class_3222 serverPlayer) {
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
