/*
 * Shows a six-row chest-style grid listing every area of a dungeon definition, sorted by id, so
 * the user can pick one area for a given flow position. The constructor sorts the areas, fills the
 * container, then adds the 54 grid slots followed by the player's inventory slots; that order
 * fixes the slot ids the click handler checks. Clicking an area slot hands that area's id to
 * selectAreaAction, and clicking the back slot runs backAction. Either click clears
 * playCloseSound, so the close sound plays only when the menu is left some other way.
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

final class DungeonFlowAreaPickerMenu extends class_1703 {
    private static final int ROWS = 6;
    private static final int CONTAINER_SIZE = ROWS * 9;
    /**
     * The top five rows (45 slots) hold areas. The sixth row holds the info item at slot 47 and
     * the back item at slot 49.
     */
    private static final int AREA_SLOT_COUNT = (ROWS - 1) * 9;
    private static final int INFO_SLOT = AREA_SLOT_COUNT + 2;
    private static final int BACK_SLOT = AREA_SLOT_COUNT + 4;

    private final class_1263 container = new class_1277(CONTAINER_SIZE);
    private final class_3222 player;
    private final int flowIndex;
    private final List<DungeonAreaDefinition> areas;
    private final Consumer<String> selectAreaAction;
    private final Runnable backAction;
    private boolean playCloseSound = true;

    DungeonFlowAreaPickerMenu(int containerId, class_1661 inventory, DungeonDefinition definition, int flowIndex, Consumer<String> selectAreaAction, Runnable backAction) {
        super(class_3917.field_17327, containerId);
        this.player = (class_3222) inventory.field_7546;
        this.flowIndex = flowIndex;
        // The sorted list drives both the icons and the click lookup, so slot n always shows and
        // selects areas.get(n).
        this.areas = definition.areas().stream().sorted(Comparator.comparing(DungeonAreaDefinition::id)).toList();
        this.selectAreaAction = selectAreaAction;
        this.backAction = backAction;
        buildContents();
        addChestSlots();
        addPlayerInventory(inventory);
    }

    private void buildContents() {
        fillBackground();
        // With more than 45 areas, only the first 45 by id are shown or selectable.
        int count = Math.min(areas.size(), AREA_SLOT_COUNT);
        for (int index = 0; index < count; index++) {
            container.method_5447(index, areaItem(areas.get(index)));
        }
        // flowIndex is zero-based, so the lore shows it plus one: index 0 reads as slot 1.
        container.method_5447(INFO_SLOT, namedItem(class_1802.field_8251, ModTexts.tr("flow_picker.title").method_27695(class_124.field_1076, class_124.field_1067), List.of(
                ModTexts.tr("flow.slot", flowIndex + 1).method_27692(class_124.field_1080),
                ModTexts.tr("flow_picker.desc").method_27692(class_124.field_1054)
        )));
        container.method_5447(BACK_SLOT, namedItem(class_1802.field_8107, ModTexts.tr("flow.back").method_27692(class_124.field_1054), List.of(
                ModTexts.tr("flow_picker.back.desc").method_27692(class_124.field_1080)
        )));
    }

    private class_1799 areaItem(DungeonAreaDefinition area) {
        return namedItem(areaIcon(area.type()), class_2561.method_43470(area.id()).method_27692(areaColor(area.type())), List.of(
                ModTexts.tr("common.type", area.type().name()).method_27692(class_124.field_1080),
                ModTexts.tr("flow_picker.place_hint", flowIndex + 1).method_27692(class_124.field_1054)
        ));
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

    private void fillBackground() {
        // The filler gets an empty name and no lore, and it covers every slot before the area,
        // info and back items overwrite theirs.
        class_1799 filler = namedItem(class_1802.field_8871, class_2561.method_43473(), List.of());
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            container.method_5447(slot, filler.method_7972());
        }
    }

    private class_1799 namedItem(class_1792 item, class_2561 name, List<class_2561> lore) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, name);
        // Lore is attached only when there are lines, so empty lists leave that component unset.
        if (!lore.isEmpty()) {
            stack.method_57379(class_9334.field_49632, new class_9290(lore));
        }
        return stack;
    }

    private void addChestSlots() {
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < 9; column++) {
                // Slot n sits at column n % 9 and row n / 9. For example, slot 49 is row 5, column
                // 4, at x 80, y 108. Each grid slot overrides method_7674 to return false.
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
                // Main inventory indices 9 to 35 follow the 54 grid slots, so they get menu ids 54
                // to 80. The hotbar, indices 0 to 8, comes next as ids 81 to 89 at y 198.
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
        // Negative ids, filler slots past the last area, and the info slot do nothing. For
        // example, with 3 areas, slot 2 selects the third area by id and slot 3 is ignored.
        if (slotId >= 0 && slotId < AREA_SLOT_COUNT && slotId < areas.size()) {
            // The flag is cleared before the callback runs, so a close that happens during or
            // after the callback is silent.
            this.playCloseSound = false;
            selectAreaAction.accept(areas.get(slotId).id());
            return;
        }
        if (slotId == BACK_SLOT) {
            this.playCloseSound = false;
            backAction.run();
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // Always returns class_1799.field_8037, whatever the index.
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
        // The sound plays at the player's block position only if neither an area nor the back slot
        // was clicked.
        if (this.playCloseSound && player instanceof class_3222 serverPlayer) {
            serverPlayer.method_51469().method_8396(null, player.method_24515(), class_3417.field_15015.comp_349(), class_3419.field_15248, 0.7F, 0.85F);
        }
    }
}
