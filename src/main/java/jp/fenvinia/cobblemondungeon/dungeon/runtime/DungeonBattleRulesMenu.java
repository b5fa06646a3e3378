/*
 * Shows a three-row chest menu with a dungeon's battle level rules: the level mode, the relative
 * offset, the fixed level and the experience setting, plus a back button. Icons are built once in
 * the constructor from the definition, and the menu never rebuilds them, so changed values only
 * appear in a newly built menu. Clicks on the rule slots clear the close-sound flag and run the
 * matching Runnable, with the offset and fixed level stepping by 1 or 5. The close handler plays a
 * sound only when no handled click came first.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.List;

import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonBattleLevelMode;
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

final class DungeonBattleRulesMenu extends class_1703 {
    /**
     * Slot index is row * 9 + column: 10, 12, 14 and 16 are row 1, columns 1, 3, 5 and 7, and 22
     * is the middle of the bottom row.
     */
    private static final int CONTAINER_SIZE = 27;
    private static final int MODE_SLOT = 10;
    private static final int RELATIVE_SLOT = 12;
    private static final int FIXED_SLOT = 14;
    private static final int EXP_SLOT = 16;
    private static final int BACK_SLOT = 22;

    private final class_1263 container = new class_1277(CONTAINER_SIZE);
    private final DungeonDefinition definition;
    private final Runnable toggleModeAction;
    private final Runnable relativeDownAction;
    private final Runnable relativeUpAction;
    private final Runnable fixedDownAction;
    private final Runnable fixedUpAction;
    private final Runnable toggleExperienceAction;
    private final Runnable backAction;
    /**
     * Cleared by any handled click, so closing the menu because of a click is silent and only a
     * plain close plays the sound.
     */
    private boolean playCloseSound = true;

    DungeonBattleRulesMenu(
            int containerId,
            class_1661 inventory,
            DungeonDefinition definition,
            Runnable toggleModeAction,
            Runnable relativeDownAction,
            Runnable relativeUpAction,
            Runnable fixedDownAction,
            Runnable fixedUpAction,
            Runnable toggleExperienceAction,
            Runnable backAction
    ) {
        super(class_3917.field_17326, containerId);
        this.definition = definition;
        this.toggleModeAction = toggleModeAction;
        this.relativeDownAction = relativeDownAction;
        this.relativeUpAction = relativeUpAction;
        this.fixedDownAction = fixedDownAction;
        this.fixedUpAction = fixedUpAction;
        this.toggleExperienceAction = toggleExperienceAction;
        this.backAction = backAction;
        // Chest slots must be added before the inventory so menu slot ids 0 to 26 match container
        // indices; the click handler compares slot ids against those indices.
        buildContents();
        addChestSlots();
        addPlayerInventory(inventory);
    }

    private void buildContents() {
        fillBackground();
        container.method_5447(MODE_SLOT, namedItem(
                modeIcon(definition.battleLevelMode()),
                ModTexts.tr("battle_rules.mode", modeLabel(definition.battleLevelMode())).method_27695(class_124.field_1075, class_124.field_1067),
                List.of(
                        ModTexts.tr("battle_rules.mode.desc").method_27692(class_124.field_1080),
                        ModTexts.tr("battle_rules.mode.fixed_desc").method_27692(class_124.field_1054)
                )
        ));
        container.method_5447(RELATIVE_SLOT, namedItem(
                class_1802.field_8619,
                ModTexts.tr("battle_rules.relative_offset", signed(definition.relativeLevelOffset())).method_27692(class_124.field_1060),
                List.of(
                        ModTexts.tr("battle_rules.relative_offset.formula").method_27692(class_124.field_1080),
                        ModTexts.tr("battle_rules.adjust_controls").method_27692(class_124.field_1054)
                )
        ));
        container.method_5447(FIXED_SLOT, namedItem(
                class_1802.field_8287,
                ModTexts.tr("battle_rules.fixed_level", definition.fixedLevel()).method_27692(class_124.field_1065),
                List.of(
                        ModTexts.tr("battle_rules.fixed_level.desc").method_27692(class_124.field_1080),
                        ModTexts.tr("battle_rules.adjust_controls").method_27692(class_124.field_1054)
                )
        ));
        container.method_5447(EXP_SLOT, namedItem(
                definition.disableExperience() ? class_1802.field_8793 : class_1802.field_8733,
                ModTexts.tr("battle_rules.experience", ModTexts.tr(definition.disableExperience() ? "common.disabled" : "common.enabled"))
                        .method_27692(definition.disableExperience() ? class_124.field_1061 : class_124.field_1060),
                List.of(
                        ModTexts.tr("battle_rules.experience.desc").method_27692(class_124.field_1080),
                        ModTexts.tr("battle_rules.experience.fixed_desc").method_27692(class_124.field_1054)
                )
        ));
        container.method_5447(BACK_SLOT, namedItem(
                class_1802.field_8107,
                ModTexts.tr("menu.back").method_27692(class_124.field_1054),
                List.of(ModTexts.tr("battle_rules.back.desc").method_27692(class_124.field_1080))
        ));
    }

    private String modeLabel(DungeonBattleLevelMode mode) {
        return switch (mode) {
            case NORMAL -> ModTexts.tr("battle_level_mode.normal").getString();
            case FIXED -> ModTexts.tr("battle_level_mode.fixed").getString();
            case RELATIVE -> ModTexts.tr("battle_level_mode.relative").getString();
        };
    }

    /**
     * Adds a plus sign only for positive values: 3 gives "+3", 0 gives "0" and -2 gives "-2".
     */
    private String signed(int value) {
        return value > 0 ? "+" + value : Integer.toString(value);
    }

    private class_1792 modeIcon(DungeonBattleLevelMode mode) {
        return switch (mode) {
            case NORMAL -> class_1802.field_8298;
            case FIXED -> class_1802.field_8782;
            case RELATIVE -> class_1802.field_8857;
        };
    }

    private void fillBackground() {
        // The filler has an empty name and no lore, and each slot gets its own method_7972 result
        // rather than sharing the same filler instance.
        class_1799 filler = namedItem(class_1802.field_8871, class_2561.method_43473(), List.of());
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            container.method_5447(slot, filler.method_7972());
        }
    }

    /**
     * Lore is set only when lines are given, so an empty list leaves the stack without a lore
     * component.
     */
    private class_1799 namedItem(class_1792 item, class_2561 name, List<class_2561> lines) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, name);
        if (!lines.isEmpty()) {
            stack.method_57379(class_9334.field_49632, new class_9290(lines));
        }
        return stack;
    }

    private void addChestSlots() {
        // Each slot sits at x = 8 + 18 * column and y = 18 + 18 * row, so slot 10 is drawn at (26,
        // 36).
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Menu icons can't be picked up.
                method_7621(new class_1735(container, column + row * 9, 8 + column * 18, 18 + row * 18) {
                    @Override
                    public boolean method_7674(class_1657 player) {
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Inventory indices 9 to 35 fill the three main rows from y 84, and hotbar indices 0 to 8 go
     * on the row at y 142.
     */
    private void addPlayerInventory(class_1661 inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                method_7621(new class_1735(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            method_7621(new class_1735(inventory, column, 8 + column * 18, 142));
        }
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (!(player instanceof class_3222)) {
            return;
        }

        // Shift-click adjusts by 5; right click raises, left click lowers.
        int step = clickType == class_1713.field_7794 ? 5 : 1;
        if (slotId == MODE_SLOT) {
            runAndStay(toggleModeAction);
            return;
        }
        if (slotId == RELATIVE_SLOT) {
            // Button 1 raises and any other button lowers, so a shift right-click on this slot
            // runs relativeUpAction five times.
            runAndStay(button == 1 ? repeat(relativeUpAction, step) : repeat(relativeDownAction, step));
            return;
        }
        if (slotId == FIXED_SLOT) {
            runAndStay(button == 1 ? repeat(fixedUpAction, step) : repeat(fixedDownAction, step));
            return;
        }
        if (slotId == EXP_SLOT) {
            runAndStay(toggleExperienceAction);
            return;
        }
        // Only the back slot runs an action without going through runAndStay; filler and inventory
        // clicks do nothing.
        if (slotId == BACK_SLOT) {
            playCloseSound = false;
            backAction.run();
        }
    }

    /**
     * The wrapped action runs once per step, so any limit the action applies is checked at each of
     * the count calls.
     */
    private Runnable repeat(Runnable action, int count) {
        return () -> {
            for (int i = 0; i < count; i++) {
                action.run();
            }
        };
    }

    private void runAndStay(Runnable action) {
        playCloseSound = false;
        action.run();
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
