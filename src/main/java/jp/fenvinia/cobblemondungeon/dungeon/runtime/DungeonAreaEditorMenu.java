/*
 * Lists a dungeon's areas in a six-row menu, one item per area in id order, plus buttons to add an
 * explore, miniboss or boss area and a back button. The constructor takes a snapshot of the areas
 * sorted by id. That same list drives both which item appears in a slot and which id a click on
 * that slot passes to the edit callback, so display and lookup always agree. The bottom row holds
 * the add and back buttons and the remaining slots show filler. A handled click clears
 * playCloseSound before its callback, so only a close without such a click plays the sound.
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

final class DungeonAreaEditorMenu extends class_1703 {
    private static final int ROWS = 6;
    private static final int CONTAINER_SIZE = ROWS * 9;
    /**
     * The top five rows, 45 slots, hold areas; any area past the 45th in id order is neither shown
     * nor clickable.
     */
    private static final int AREA_SLOT_COUNT = CONTAINER_SIZE - 9;
    /**
     * Bottom row: the add buttons take columns 0 to 2 (slots 45, 46, 47) and back takes column 4
     * (slot 49); slots 48 and 50 to 53 keep filler.
     */
    private static final int ADD_EXPLORE_SLOT = AREA_SLOT_COUNT;
    private static final int ADD_MINIBOSS_SLOT = AREA_SLOT_COUNT + 1;
    private static final int ADD_BOSS_SLOT = AREA_SLOT_COUNT + 2;
    private static final int BACK_SLOT = AREA_SLOT_COUNT + 4;

    private final class_1263 container = new class_1277(CONTAINER_SIZE);
    private final class_3222 player;
    private final DungeonDefinition definition;
    private final List<DungeonAreaDefinition> areas;
    private final Consumer<String> editAreaAction;
    private final Consumer<DungeonAreaType> addAreaAction;
    private final Runnable backAction;
    /**
     * Cleared before any handled callback runs; while it stays true, closing plays a sound.
     */
    private boolean playCloseSound = true;

    DungeonAreaEditorMenu(
            int containerId,
            class_1661 inventory,
            DungeonDefinition definition,
            Consumer<String> editAreaAction,
            Consumer<DungeonAreaType> addAreaAction,
            Runnable backAction
    ) {
        // The six-row menu type matches the 54 container slots.
        super(class_3917.field_17327, containerId);
        // The inventory's owner must be a server player; any other owner makes this cast throw
        // ClassCastException.
        this.player = (class_3222) inventory.field_7546;
        this.definition = definition;
        // Stream.toList builds a new list, so later changes to the definition's areas do not shift
        // which id a slot index resolves to.
        this.areas = definition.areas().stream()
                .sorted(Comparator.comparing(DungeonAreaDefinition::id))
                .toList();
        this.editAreaAction = editAreaAction;
        this.addAreaAction = addAreaAction;
        this.backAction = backAction;
        buildContents();
        addChestSlots();
        addPlayerInventory(inventory);
    }

    private void buildContents() {
        fillBackground();
        // Capped at 45: with 3 areas only slots 0 to 2 get area items and 3 to 44 keep filler;
        // with 50 areas the last 5 by id are left out.
        int count = Math.min(areas.size(), AREA_SLOT_COUNT);
        for (int index = 0; index < count; index++) {
            DungeonAreaDefinition area = areas.get(index);
            container.method_5447(index, areaItem(area));
        }
        container.method_5447(ADD_EXPLORE_SLOT, namedItem(
                class_1802.field_8839,
                ModTexts.tr("area_editor.add_explore").method_27695(class_124.field_1060, class_124.field_1067),
                java.util.List.of(ModTexts.tr("area_editor.add_explore.desc").method_27692(class_124.field_1080))
        ));
        container.method_5447(ADD_MINIBOSS_SLOT, namedItem(
                class_1802.field_8494,
                ModTexts.tr("area_editor.add_miniboss").method_27695(class_124.field_1065, class_124.field_1067),
                java.util.List.of(ModTexts.tr("area_editor.add_miniboss.desc").method_27692(class_124.field_1080))
        ));
        container.method_5447(ADD_BOSS_SLOT, namedItem(
                class_1802.field_8197,
                ModTexts.tr("area_editor.add_boss").method_27695(class_124.field_1061, class_124.field_1067),
                java.util.List.of(ModTexts.tr("area_editor.add_boss.desc").method_27692(class_124.field_1080))
        ));
        container.method_5447(BACK_SLOT, namedItem(
                class_1802.field_8107,
                ModTexts.tr("area_editor.back").method_27692(class_124.field_1054),
                java.util.List.of(ModTexts.tr("area_editor.back.desc").method_27692(class_124.field_1080))
        ));
    }

    /**
     * The display name is the raw id, untranslated and coloured by type. Spawn and bounds are
     * reported only by null checks; explore slot count and heal count are shown as numbers.
     */
    private class_1799 areaItem(DungeonAreaDefinition area) {
        return namedItem(
                areaIcon(area.type()),
                class_2561.method_43470(area.id()).method_27692(areaColor(area.type())),
                java.util.List.of(
                        ModTexts.tr("common.type", area.type().name()).method_27692(class_124.field_1080),
                        ModTexts.tr("area_editor.spawn", yesNo(area.spawn() != null)).method_27692(class_124.field_1080),
                        ModTexts.tr("area_editor.bounds", yesNo(area.bounds() != null)).method_27692(class_124.field_1080),
                        ModTexts.tr("area_editor.explore_spawns", area.exploreSlots().size()).method_27692(class_124.field_1080),
                        ModTexts.tr("area_editor.heal_count", area.healCount()).method_27692(class_124.field_1080),
                        ModTexts.tr("area_editor.edit_hint").method_27692(class_124.field_1054)
                )
        );
    }

    private class_1792 areaIcon(DungeonAreaType type) {
        // Covers all three types. The miniboss icon is the same item as the add-miniboss button,
        // and a null type throws NullPointerException.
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

    /**
     * Chooses a translation key by presence alone and returns it as a plain string for use as a
     * format argument.
     */
    private String yesNo(boolean value) {
        return ModTexts.tr(value ? "common.ok" : "common.not_set").getString();
    }

    private void fillBackground() {
        class_1799 filler = namedItem(class_1802.field_8871, class_2561.method_43473(), java.util.List.of());
        // Each slot gets its own filler copy, so no slots share one stack.
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            container.method_5447(slot, filler.method_7972());
        }
    }

    /**
     * Sets lore only when the list is non-empty; the filler has an empty name and no lore.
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
                // x = 8 + column * 18, y = 18 + row * 18, so the first add button, slot 45 (row 5,
                // column 0), sits at 8, 108. The take check returns false so displayed items
                // cannot be picked up.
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
        int startX = 8;
        // The chest rows end lower than in a three-row menu, so the main inventory starts at y
        // 140. The hotbar at 198 sits four pixels below the third main row, which ends at 140 + 3
        // * 18 = 194.
        int startY = 140;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                method_7621(new class_1735(inventory, column + row * 9 + 9, startX + column * 18, startY + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            method_7621(new class_1735(inventory, column, startX + column * 18, 198));
        }
    }

    /**
     * Super is never called, so no stack moves. Chest slots are registered first, so player
     * inventory ids 54 to 89 match no branch and are ignored.
     */
    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (!(player instanceof class_3222)) {
            return;
        }
        // All three bounds must hold, so a click on a filler slot past the list does nothing. For
        // example, with 3 areas, slot 1 edits the second id in sorted order and slot 5 falls
        // through.
        if (slotId >= 0 && slotId < AREA_SLOT_COUNT && slotId < areas.size()) {
            // Cleared before the callback so that a close triggered by the callback stays silent;
            // each branch below does the same.
            playCloseSound = false;
            editAreaAction.accept(areas.get(slotId).id());
            return;
        }
        if (slotId == ADD_EXPLORE_SLOT) {
            playCloseSound = false;
            addAreaAction.accept(DungeonAreaType.EXPLORE);
            return;
        }
        if (slotId == ADD_MINIBOSS_SLOT) {
            playCloseSound = false;
            addAreaAction.accept(DungeonAreaType.MINIBOSS);
            return;
        }
        if (slotId == ADD_BOSS_SLOT) {
            playCloseSound = false;
            addAreaAction.accept(DungeonAreaType.BOSS);
            return;
        }
        if (slotId == BACK_SLOT) {
            playCloseSound = false;
            backAction.run();
        }
    }

    /**
     * Shift-click transfer returns the empty stack, so nothing moves.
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
     * The container's close hook runs after super. The sound plays only if no handled click
     * cleared the flag, at the player's block position, with volume 0.7 and pitch 0.85.
     */
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        container.method_5432(player);
        if (playCloseSound && player instanceof class_3222 serverPlayer) {
            serverPlayer.method_51469().method_8396(
                    null,
                    serverPlayer.method_24515(),
                    class_3417.field_15015.comp_349(),
                    class_3419.field_15248,
                    0.7F,
                    0.85F
            );
        }
    }
}
