/*
 * Builds a three-row, read-only settings menu for one dungeon definition, with four buttons for
 * level settings, rewards, join conditions and back. A click on any of those slots runs the
 * matching callback. The constructor fills a private 27-slot container from the definition once,
 * then registers that container's slots before the player's inventory slots, so click ids 0 to 26
 * equal container indices. Clicks only trigger callbacks and move no stacks. The playCloseSound
 * flag, cleared by a handled click, decides whether closing the menu plays a sound.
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

final class DungeonAdjustmentMenu extends class_1703 {
    /**
     * Three rows of nine, matching the grid laid out by addChestSlots and the three-row menu type
     * passed to super.
     */
    private static final int CONTAINER_SIZE = 27;
    /**
     * Button indices follow index = column + row * 9: 11, 13 and 15 are columns 2, 4 and 6 of the
     * middle row, and 22 is column 4 of the bottom row.
     */
    private static final int LEVEL_SLOT = 11;
    private static final int REWARDS_SLOT = 13;
    private static final int JOIN_CONDITIONS_SLOT = 15;
    private static final int BACK_SLOT = 22;

    private final class_1263 container = new class_1277(CONTAINER_SIZE);
    private final DungeonDefinition definition;
    private final Runnable levelAction;
    private final Runnable rewardsAction;
    private final Runnable joinConditionsAction;
    private final Runnable backAction;
    /**
     * Stays true until a button callback is about to run; while true, closing the menu plays a
     * sound.
     */
    private boolean playCloseSound = true;

    /**
     * Every value shown is read from the definition here, so the items reflect the definition as
     * it was at construction and do not update afterwards.
     */
    DungeonAdjustmentMenu(
            int containerId,
            class_1661 inventory,
            DungeonDefinition definition,
            Runnable levelAction,
            Runnable rewardsAction,
            Runnable joinConditionsAction,
            Runnable backAction
    ) {
        super(class_3917.field_17326, containerId);
        this.definition = definition;
        this.levelAction = levelAction;
        this.rewardsAction = rewardsAction;
        this.joinConditionsAction = joinConditionsAction;
        this.backAction = backAction;
        // Order matters: chest slots are added before the player's inventory, so handler slot ids
        // 0 to 26 equal container indices, which the slot constants rely on; the player's slots
        // get ids 27 to 62.
        buildContents();
        addChestSlots();
        addPlayerInventory(inventory);
    }

    private void buildContents() {
        // Background first, so the four buttons below overwrite filler in their own slots and
        // every other slot keeps a filler copy.
        fillBackground();
        container.method_5447(LEVEL_SLOT, namedItem(
                class_1802.field_8857,
                ModTexts.tr("adjustment.level_settings").method_27695(class_124.field_1075, class_124.field_1067),
                java.util.List.of(
                        ModTexts.tr("adjustment.level_settings.mode", modeLabel(definition.battleLevelMode())).method_27692(class_124.field_1080),
                        ModTexts.tr("adjustment.level_settings.values", definition.fixedLevel(), signed(definition.relativeLevelOffset())).method_27692(class_124.field_1080),
                        ModTexts.tr("adjustment.level_settings.desc").method_27692(class_124.field_1054)
                )
        ));
        // The icon depends on whether any join condition exists, so an empty list shows a
        // different item.
        container.method_5447(JOIN_CONDITIONS_SLOT, namedItem(
                definition.joinConditions().isEmpty() ? class_1802.field_8594 : class_1802.field_8674,
                ModTexts.tr("adjustment.join_conditions").method_27695(class_124.field_1060, class_124.field_1067),
                java.util.List.of(
                        ModTexts.tr("adjustment.join_conditions.count", definition.joinConditions().size()).method_27692(class_124.field_1080),
                        ModTexts.tr("adjustment.join_conditions.store_inventory", yesNo(definition.storeInventoryOnJoin())).method_27692(class_124.field_1080),
                        ModTexts.tr("adjustment.join_conditions.desc").method_27692(class_124.field_1054)
                )
        ));
        // One icon is used only when both clearRewards and clearPokemonRewards are empty; if
        // either list has an entry, the other icon is used.
        container.method_5447(REWARDS_SLOT, namedItem(
                definition.clearRewards().isEmpty() && definition.clearPokemonRewards().isEmpty() ? class_1802.field_8106 : class_1802.field_8687,
                ModTexts.tr("reward_editor.settings_button").method_27695(class_124.field_1065, class_124.field_1067),
                java.util.List.of(
                        ModTexts.tr("reward_editor.settings_button.rolls", definition.clearRewardRollCount()).method_27692(class_124.field_1080),
                        ModTexts.tr("reward_editor.settings_button.counts", definition.clearRewards().size(), definition.clearPokemonRewards().size()).method_27692(class_124.field_1080),
                        ModTexts.tr("reward_editor.settings_button.desc").method_27692(class_124.field_1054)
                )
        ));
        container.method_5447(BACK_SLOT, namedItem(
                class_1802.field_8107,
                ModTexts.tr("menu.back").method_27692(class_124.field_1054),
                java.util.List.of(ModTexts.tr("adjustment.back.desc").method_27692(class_124.field_1080))
        ));
    }

    private String modeLabel(DungeonBattleLevelMode mode) {
        // The switch covers all three modes; a null mode makes the switch throw
        // NullPointerException.
        return switch (mode) {
            case NORMAL -> ModTexts.tr("battle_level_mode.normal").getString();
            case FIXED -> ModTexts.tr("battle_level_mode.fixed").getString();
            case RELATIVE -> ModTexts.tr("battle_level_mode.relative").getString();
        };
    }

    private String signed(int value) {
        // A plus sign is added only for positive values: 3 gives "+3", 0 gives "0", and -2 gives
        // "-2" with its minus from Integer.toString.
        return value > 0 ? "+" + value : Integer.toString(value);
    }

    private String yesNo(boolean value) {
        return ModTexts.tr(value ? "common.enabled" : "common.disabled").getString();
    }

    /**
     * Each slot gets its own copy of the filler, so no two slots hold the same mutable stack.
     */
    private void fillBackground() {
        class_1799 filler = namedItem(class_1802.field_8871, class_2561.method_43473(), java.util.List.of());
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            container.method_5447(slot, filler.method_7972());
        }
    }

    /**
     * Always sets the custom name, but sets lore only for a non-empty list; the filler passes an
     * empty name and no lore.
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
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Grid position is x = 8 + column * 18, y = 18 + row * 18, so slot 11 (row 1,
                // column 2) sits at 44, 36. The take check returns false so the displayed buttons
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

    /**
     * Main inventory indices 9 to 35 fill three rows starting at y 84, then hotbar indices 0 to 8
     * fill one row at y 142.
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

    /**
     * Super is never called, so no click moves a stack in either the menu or the player's
     * inventory. Only a server player clicking one of the four button ids reaches a callback;
     * every other id is ignored.
     */
    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (!(player instanceof class_3222)) {
            return;
        }
        if (slotId == LEVEL_SLOT) {
            runAndLeave(levelAction);
            return;
        }
        if (slotId == REWARDS_SLOT) {
            runAndLeave(rewardsAction);
            return;
        }
        if (slotId == JOIN_CONDITIONS_SLOT) {
            runAndLeave(joinConditionsAction);
            return;
        }
        if (slotId == BACK_SLOT) {
            runAndLeave(backAction);
        }
    }

    /**
     * The flag is cleared before the action runs, so if the action closes this menu, the close
     * hook already sees false and plays nothing.
     */
    private void runAndLeave(Runnable action) {
        playCloseSound = false;
        action.run();
    }

    /**
     * Shift-click transfer returns the empty stack, so nothing is moved.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        return class_1799.field_8037;
    }

    /**
     * No distance or state check: the menu stays valid until it is closed.
     */
    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    /**
     * Runs super and the container's close hook first. The sound plays at the player's block
     * position only if no button was handled; the null first argument excludes no listener, so the
     * clicking player hears it too.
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
