/*
 * Shows and edits a dungeon's join conditions in a six-row chest screen. The constructor reads the
 * definition once to draw three toggle buttons (store inventory on join, require an empty
 * inventory, clear all conditions), an info item with the condition count, a list of up to 18
 * conditions in rows four and five, and a back button. Clicking a button runs the matching
 * callback; the menu only reads the definition and never changes it or redraws itself, so fresh
 * state appears only if a callback opens a new menu. Closing without a button click plays a sound.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.ArrayList;
import java.util.List;

import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonJoinConditionDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonJoinConditionType;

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

final class DungeonJoinConditionsMenu extends class_1703 {
    private static final int CONTAINER_SIZE = 54;
    /**
     * The four buttons share the second row (slots 10, 12, 14, 16) with one filler slot between
     * each pair.
     */
    private static final int STORE_INVENTORY_SLOT = 10;
    private static final int INVENTORY_EMPTY_SLOT = 12;
    private static final int CLEAR_SLOT = 14;
    private static final int INFO_SLOT = 16;
    private static final int BACK_SLOT = 49;
    /**
     * The list covers rows four and five, slots 27 to 44, which is exactly LIST_SIZE slots.
     */
    private static final int LIST_START_SLOT = 27;
    private static final int LIST_SIZE = 18;

    private final class_1263 container = new class_1277(CONTAINER_SIZE);
    private final DungeonDefinition definition;
    private final Runnable toggleStoreInventoryAction;
    private final Runnable toggleInventoryEmptyAction;
    private final Runnable clearConditionsAction;
    private final Runnable backAction;
    private boolean playCloseSound = true;

    DungeonJoinConditionsMenu(
        int containerId,
        class_1661 inventory,
        DungeonDefinition definition,
        Runnable toggleStoreInventoryAction,
        Runnable toggleInventoryEmptyAction,
        Runnable clearConditionsAction,
        Runnable backAction
    ) {
        super(class_3917.field_17327, containerId);
        this.definition = definition;
        this.toggleStoreInventoryAction = toggleStoreInventoryAction;
        this.toggleInventoryEmptyAction = toggleInventoryEmptyAction;
        this.clearConditionsAction = clearConditionsAction;
        this.backAction = backAction;

        buildContents();
        addChestSlots();
        addPlayerInventory(inventory);
    }

    private void buildContents() {
        fillBackground();
        // Computed once so the icon, the on/off text and its colour all agree.
        boolean hasInventoryEmpty = hasInventoryEmptyCondition();
        // The icon and colour switch with the stored flag, and the label embeds the localised
        // enabled or disabled word from onOff.
        this.container.method_5447(STORE_INVENTORY_SLOT, namedItem(
            this.definition.storeInventoryOnJoin() ? class_1802.field_8106 : class_1802.field_16307,
            ModTexts.tr("join_conditions.store_inventory", onOff(this.definition.storeInventoryOnJoin()))
                .method_27692(this.definition.storeInventoryOnJoin() ? class_124.field_1060 : class_124.field_1080),
            List.of(
                ModTexts.tr("join_conditions.store_inventory.desc").method_27692(class_124.field_1080),
                ModTexts.tr("join_conditions.store_inventory.note").method_27692(class_124.field_1054)
            )
        ));

        // This toggle shows whether any INVENTORY_EMPTY entry exists in the condition list rather
        // than reading a dedicated flag.
        this.container.method_5447(INVENTORY_EMPTY_SLOT, namedItem(
            hasInventoryEmpty ? class_1802.field_8793 : class_1802.field_8733,
            ModTexts.tr("join_conditions.inventory_empty", onOff(hasInventoryEmpty))
                .method_27692(hasInventoryEmpty ? class_124.field_1060 : class_124.field_1080),
            List.of(
                ModTexts.tr("join_conditions.inventory_empty.desc").method_27692(class_124.field_1080),
                ModTexts.tr("join_conditions.inventory_empty.toggle_hint").method_27692(class_124.field_1054)
            )
        ));

        this.container.method_5447(CLEAR_SLOT, namedItem(
            class_1802.field_8077,
            ModTexts.tr("join_conditions.clear").method_27692(class_124.field_1061),
            List.of(
                ModTexts.tr("join_conditions.clear.desc").method_27692(class_124.field_1080),
                ModTexts.tr("join_conditions.clear.note").method_27692(class_124.field_1054)
            )
        ));

        // The total counts every entry of joinConditions, including null or untyped ones and those
        // beyond the 18 that the list can show.
        this.container.method_5447(INFO_SLOT, namedItem(
            class_1802.field_8674,
            ModTexts.tr("join_conditions.info").method_27695(class_124.field_1075, class_124.field_1067),
            List.of(
                ModTexts.tr("join_conditions.info.total", this.definition.joinConditions().size()).method_27692(class_124.field_1080),
                ModTexts.tr("join_conditions.info.scoreboard_hint").method_27692(class_124.field_1054)
            )
        ));

        // The list is drawn after the buttons but before the back item; it writes only slots 27 to
        // 44, so neither overwrites the other.
        addConditionList();

        this.container.method_5447(BACK_SLOT, namedItem(
            class_1802.field_8107,
            ModTexts.tr("menu.back").method_27692(class_124.field_1054),
            List.of(ModTexts.tr("battle_rules.back.desc").method_27692(class_124.field_1080))
        ));
    }

    /**
     * Writes one numbered item per condition in list order, then either a placeholder for an empty
     * list or an overflow marker.
     */
    private void addConditionList() {
        List<DungeonJoinConditionDefinition> conditions = this.definition.joinConditions();
        int count = Math.min(conditions.size(), LIST_SIZE);
        for (int i = 0; i < count; i++) {
            DungeonJoinConditionDefinition condition = conditions.get(i);
            // Numbers start at 1, so the condition at index 0 sits in slot 27 labelled "#1".
            this.container.method_5447(LIST_START_SLOT + i, namedItem(
                iconFor(condition),
                class_2561.method_43470("#" + (i + 1) + " " + labelFor(condition)).method_27692(class_124.field_1068),
                loreFor(condition)
            ));
        }

        // The loop wrote nothing in this case, so slot 27 still holds filler and gets the "none"
        // item instead.
        if (conditions.isEmpty()) {
            this.container.method_5447(LIST_START_SLOT, namedItem(
                class_1802.field_8240,
                ModTexts.tr("join_conditions.none").method_27692(class_124.field_1080),
                List.of(ModTexts.tr("join_conditions.none.desc").method_27692(class_124.field_1063))
            ));
        } else if (conditions.size() > LIST_SIZE) {
            // Slot 44 is the last list slot, so the marker replaces the 18th condition; with 20
            // conditions, 17 stay visible and the marker reports 20 - 18 + 1 = 3 hidden entries
            // (#18 to #20).
            this.container.method_5447(CONTAINER_SIZE - 10, namedItem(
                class_1802.field_8407,
                ModTexts.tr("join_conditions.more", conditions.size() - LIST_SIZE + 1).method_27692(class_124.field_1054),
                List.of(ModTexts.tr("join_conditions.more.desc").method_27692(class_124.field_1080))
            ));
        }
    }

    private boolean hasInventoryEmptyCondition() {
        for (DungeonJoinConditionDefinition condition : this.definition.joinConditions()) {
            // Null entries are skipped, so a list with only nulls and scoreboard comparisons reads
            // as off.
            if (condition != null && condition.type() == DungeonJoinConditionType.INVENTORY_EMPTY) {
                return true;
            }
        }
        return false;
    }

    private class_1792 iconFor(DungeonJoinConditionDefinition condition) {
        // Null entries and entries without a type still get a list item, with a fallback icon
        // instead of a switch that would fail on null.
        if (condition == null || condition.type() == null) {
            return class_1802.field_8077;
        }
        // Every condition type must be covered here and in labelFor, so a new type fails to
        // compile until given an icon and label.
        return switch (condition.type()) {
            case INVENTORY_EMPTY -> class_1802.field_8106;
            case SCOREBOARD_COMPARE -> class_1802.field_8857;
        };
    }

    private String labelFor(DungeonJoinConditionDefinition condition) {
        // Untyped entries are labelled with the localised disabled text, and loreFor marks them as
        // invalid.
        if (condition == null || condition.type() == null) {
            return ModTexts.tr("common.disabled").getString();
        }
        return switch (condition.type()) {
            case INVENTORY_EMPTY -> ModTexts.tr("join_conditions.type.inventory_empty").getString();
            case SCOREBOARD_COMPARE -> ModTexts.tr("join_conditions.type.scoreboard").getString();
        };
    }

    /**
     * Returns a mutable list so an optional failure-message line can be appended after the type
     * line.
     */
    private List<class_2561> loreFor(DungeonJoinConditionDefinition condition) {
        List<class_2561> lore = new ArrayList<>();
        if (condition == null || condition.type() == null) {
            lore.add(ModTexts.tr("join_conditions.invalid").method_27692(class_124.field_1061));
            return lore;
        }

        switch (condition.type()) {
            case INVENTORY_EMPTY -> lore.add(ModTexts.tr("join_conditions.inventory_empty.desc").method_27692(class_124.field_1080));
            // Scoreboard conditions are shown as objective, comparison and value joined by spaces,
            // each through string concatenation, so a null part prints as "null".
            case SCOREBOARD_COMPARE -> lore.add(class_2561.method_43470(condition.objective() + " " + condition.comparison() + " " + condition.value())
                .method_27692(class_124.field_1080));
        }
        // Blank or whitespace-only failure messages are left out, so only a real message adds a
        // second lore line.
        if (condition.failureMessage() != null && !condition.failureMessage().isBlank()) {
            lore.add(ModTexts.tr("join_conditions.failure_message", condition.failureMessage()).method_27692(class_124.field_1054));
        }
        return lore;
    }

    private String onOff(boolean value) {
        // Resolves the key to a plain string, since it is embedded as an argument inside another
        // translated label.
        return ModTexts.tr(value ? "common.enabled" : "common.disabled").getString();
    }

    private void fillBackground() {
        class_1799 filler = namedItem(class_1802.field_8871, class_2561.method_43473(), List.of());
        // Each slot gets its own stack from method_7972; slots not written later remain unnamed
        // filler.
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            this.container.method_5447(slot, filler.method_7972());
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
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 9; column++) {
                // Chest slots are display only: items cannot be picked up, and with the click
                // handler not calling super nothing moves anywhere.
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
                // Main inventory indices 9 to 35 become menu slots 54 to 80, then the hotbar,
                // indices 0 to 8, becomes slots 81 to 89.
                this.method_7621(new class_1735(inventory, column + row * 9 + 9, 8 + column * 18, 140 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.method_7621(new class_1735(inventory, column, 8 + column * 18, 198));
        }
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        // Only server players trigger the callbacks, so edits happen on the server side.
        if (!(player instanceof class_3222)) {
            return;
        }
        // The info item, list items and filler have no click behaviour and fall through every
        // check.
        if (slotId == STORE_INVENTORY_SLOT) {
            runAndStay(this.toggleStoreInventoryAction);
            return;
        }
        if (slotId == INVENTORY_EMPTY_SLOT) {
            runAndStay(this.toggleInventoryEmptyAction);
            return;
        }
        if (slotId == CLEAR_SLOT) {
            runAndStay(this.clearConditionsAction);
            return;
        }
        if (slotId == BACK_SLOT) {
            runAndLeave(this.backAction);
        }
    }

    /**
     * Both helpers clear the close-sound flag before running the action, so if the action closes
     * or replaces this menu no close sound plays.
     */
    private void runAndStay(Runnable action) {
        this.playCloseSound = false;
        action.run();
    }

    private void runAndLeave(Runnable action) {
        this.playCloseSound = false;
        action.run();
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // Shift-clicks move nothing.
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    @Override
    public void method_7595(class_1657 player) {
        // The container is released before the optional sound.
        super.method_7595(player);
        this.container.method_5432(player);
        // Volume 0.7 and pitch 0.85 at the player's block position; skipped once any button has
        // been clicked.
        if (this.playCloseSound && player instanceof class_3222 serverPlayer) {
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
