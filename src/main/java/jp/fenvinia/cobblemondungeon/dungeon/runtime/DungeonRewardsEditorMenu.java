/*
 * Builds and runs a six-row chest screen for editing a dungeon's clear rewards. The constructor
 * turns the definition into a 54-slot display container, which holds controls (roll count, add
 * held item, add party Pokémon, clear items, info, back) and a list of reward entries, and then
 * adds the chest and player inventory slots. Clicks never move stacks: method_7593 maps each slot
 * id to one of the callbacks passed in, and the click type and mouse button pick which callback
 * runs and how many times. List slots map back to an index into either the item or the Pokémon
 * reward list, so addRewardList and handleRewardClick must order entries the same way.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.item.PokemonItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonItemRewardDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonRewardDefinition;

import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3917;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

final class DungeonRewardsEditorMenu extends class_1703 {
    /**
     * Looked up in the item registry when the screen is built; pokeBallStack falls back to a
     * vanilla item when no item with this id is registered.
     */
    private static final class_2960 POKE_BALL_ITEM_ID = class_2960.method_60655("cobblemon", "poke_ball");
    /**
     * Six rows of nine. Because the chest slots are added first, each slot constant below is both
     * a container index and a menu slot id.
     */
    private static final int CONTAINER_SIZE = 54;
    private static final int ROLL_COUNT_SLOT = 10;
    private static final int ADD_HELD_ITEM_SLOT = 12;
    private static final int ADD_PARTY_POKEMON_SLOT = 13;
    private static final int CLEAR_ITEMS_SLOT = 14;
    private static final int INFO_SLOT = 16;
    /**
     * The list area spans slots 27 to 44, the two rows above the back row, and its last slot (44)
     * doubles as the overflow marker.
     */
    private static final int LIST_START_SLOT = 27;
    private static final int LIST_SIZE = 18;
    private static final int BACK_SLOT = 49;
    /**
     * Display-only container whose stacks are built from the definition once, in the constructor;
     * nothing in this class rebuilds them after an action runs.
     */
    private final class_1263 container = new class_1277(CONTAINER_SIZE);
    private final DungeonDefinition definition;
    private final Runnable rollCountDownAction;
    private final Runnable rollCountUpAction;
    private final Runnable addHeldItemAction;
    private final Runnable addPartyPokemonAction;
    private final Runnable clearItemRewardsAction;
    /**
     * Each IntConsumer receives an index into definition.clearRewards() (item callbacks) or
     * definition.clearPokemonRewards() (Pokémon callbacks), never a slot number.
     */
    private final IntConsumer itemCountDownAction;
    private final IntConsumer itemCountUpAction;
    private final IntConsumer itemWeightDownAction;
    private final IntConsumer itemWeightUpAction;
    private final IntConsumer deleteItemRewardAction;
    private final IntConsumer pokemonWeightDownAction;
    private final IntConsumer pokemonWeightUpAction;
    private final IntConsumer pokemonIvModeAction;
    private final IntConsumer pokemonAbilityModeAction;
    private final IntConsumer pokemonNatureModeAction;
    private final IntConsumer deletePokemonRewardAction;
    private final Runnable backAction;
    /**
     * Cleared by the first action run from a click; while it stays true, closing the menu plays a
     * sound.
     */
    private boolean playCloseSound = true;

    DungeonRewardsEditorMenu(int containerId,
                             class_1661 inventory,
                             DungeonDefinition definition,
                             Runnable rollCountDownAction,
                             Runnable rollCountUpAction,
                             Runnable addHeldItemAction,
                             Runnable addPartyPokemonAction,
                             Runnable clearItemRewardsAction,
                             IntConsumer itemCountDownAction,
                             IntConsumer itemCountUpAction,
                             IntConsumer itemWeightDownAction,
                             IntConsumer itemWeightUpAction,
                             IntConsumer deleteItemRewardAction,
                             IntConsumer pokemonWeightDownAction,
                             IntConsumer pokemonWeightUpAction,
                             IntConsumer pokemonIvModeAction,
                             IntConsumer pokemonAbilityModeAction,
                             IntConsumer pokemonNatureModeAction,
                             IntConsumer deletePokemonRewardAction,
                             Runnable backAction) {
        super(class_3917.field_17327, containerId);
        this.definition = definition;
        this.rollCountDownAction = rollCountDownAction;
        this.rollCountUpAction = rollCountUpAction;
        this.addHeldItemAction = addHeldItemAction;
        this.addPartyPokemonAction = addPartyPokemonAction;
        this.clearItemRewardsAction = clearItemRewardsAction;
        this.itemCountDownAction = itemCountDownAction;
        this.itemCountUpAction = itemCountUpAction;
        this.itemWeightDownAction = itemWeightDownAction;
        this.itemWeightUpAction = itemWeightUpAction;
        this.deleteItemRewardAction = deleteItemRewardAction;
        this.pokemonWeightDownAction = pokemonWeightDownAction;
        this.pokemonWeightUpAction = pokemonWeightUpAction;
        this.pokemonIvModeAction = pokemonIvModeAction;
        this.pokemonAbilityModeAction = pokemonAbilityModeAction;
        this.pokemonNatureModeAction = pokemonNatureModeAction;
        this.deletePokemonRewardAction = deletePokemonRewardAction;
        this.backAction = backAction;
        // The container is filled before any slot is added. Chest slots are added before the
        // player inventory so that menu slot ids 0 to 53 match container indexes.
        buildContents();
        addChestSlots();
        addPlayerInventory(inventory);
    }

    /**
     * Fills every slot with filler first, so later writes only overwrite the control and list
     * slots. Counts on the roll and info stacks reflect the definition as it is at construction.
     */
    private void buildContents() {
        fillBackground();
        container.method_5447(ROLL_COUNT_SLOT, namedItem(
            new class_1799(class_1802.field_8287),
            ModTexts.tr("reward_editor.rolls", definition.clearRewardRollCount()).method_27695(class_124.field_1065, class_124.field_1067),
            List.of(
                ModTexts.tr("reward_editor.rolls.controls").method_27692(class_124.field_1054),
                ModTexts.tr("reward_editor.rolls.zero").method_27692(class_124.field_1080)
            )
        ));
        container.method_5447(ADD_HELD_ITEM_SLOT, namedItem(
            new class_1799(class_1802.field_8106),
            ModTexts.tr("reward_editor.add_item").method_27695(class_124.field_1060, class_124.field_1067),
            List.of(ModTexts.tr("reward_editor.add_item.desc").method_27692(class_124.field_1080), ModTexts.tr("reward_editor.add_item.count_desc").method_27692(class_124.field_1054))
        ));
        container.method_5447(ADD_PARTY_POKEMON_SLOT, namedItem(
            pokeBallStack(),
            ModTexts.tr("reward_editor.add_pokemon").method_27695(class_124.field_1075, class_124.field_1067),
            List.of(ModTexts.tr("reward_editor.add_pokemon.desc").method_27692(class_124.field_1080), ModTexts.tr("reward_editor.add_pokemon.copy_desc").method_27692(class_124.field_1054))
        ));
        container.method_5447(CLEAR_ITEMS_SLOT, namedItem(
            new class_1799(class_1802.field_8077),
            ModTexts.tr("reward_editor.clear_items").method_27695(class_124.field_1061, class_124.field_1067),
            List.of(ModTexts.tr("reward_editor.clear_items.desc").method_27692(class_124.field_1080))
        ));
        container.method_5447(INFO_SLOT, namedItem(
            new class_1799(class_1802.field_8674),
            ModTexts.tr("reward_editor.info").method_27695(class_124.field_1075, class_124.field_1067),
            List.of(
                ModTexts.tr("reward_editor.info.items", definition.clearRewards().size()).method_27692(class_124.field_1080),
                ModTexts.tr("reward_editor.info.pokemon", definition.clearPokemonRewards().size()).method_27692(class_124.field_1080),
                ModTexts.tr("reward_editor.info.item_controls").method_27692(class_124.field_1054),
                ModTexts.tr("reward_editor.info.pokemon_controls").method_27692(class_124.field_1054)
            )
        ));
        addRewardList();
        container.method_5447(BACK_SLOT, namedItem(
            new class_1799(class_1802.field_8107),
            ModTexts.tr("reward_editor.back").method_27692(class_124.field_1054),
            List.of(ModTexts.tr("reward_editor.back.desc").method_27692(class_124.field_1080))
        ));
    }

    /**
     * Item rewards come first and Pokémon rewards after them, the same order handleRewardClick
     * relies on when it turns a slot offset back into a reward index.
     */
    private void addRewardList() {
        List<RewardEntry> entries = new ArrayList<>();
        for (int index = 0; index < definition.clearRewards().size(); index++) {
            entries.add(new RewardEntry(true, index));
        }
        for (int index = 0; index < definition.clearPokemonRewards().size(); index++) {
            entries.add(new RewardEntry(false, index));
        }
        // With no rewards at all, only slot 27 shows a placeholder and the rest of the list area
        // keeps the filler.
        if (entries.isEmpty()) {
            container.method_5447(LIST_START_SLOT, namedItem(
                new class_1799(class_1802.field_8240),
                ModTexts.tr("reward_editor.none").method_27692(class_124.field_1080),
                List.of(ModTexts.tr("reward_editor.none.desc").method_27692(class_124.field_1063))
            ));
            return;
        }
        // Example: 10 item and 12 Pokémon rewards give 22 entries, so slots 27 to 44 receive the
        // 10 items and the first 8 Pokémon.
        int count = Math.min(entries.size(), LIST_SIZE);
        for (int slotOffset = 0; slotOffset < count; slotOffset++) {
            RewardEntry entry = entries.get(slotOffset);
            container.method_5447(LIST_START_SLOT + slotOffset, entry.itemReward()
                ? itemRewardStack(entry.index())
                : pokemonRewardStack(entry.index()));
        }
        // Continuing the example, 22 entries exceed 18, so slot 44 (BACK_SLOT - 5) is overwritten.
        // The marker reports 22 - 18 + 1 = 5 hidden entries: the one it covers plus the four that
        // never got a slot.
        if (entries.size() > LIST_SIZE) {
            // The last list slot is replaced by a marker counting the entries that are not shown
            container.method_5447(BACK_SLOT - 5, namedItem(
                new class_1799(class_1802.field_8407),
                ModTexts.tr("reward_editor.more", entries.size() - LIST_SIZE + 1).method_27692(class_124.field_1054),
                List.of(ModTexts.tr("reward_editor.more.desc").method_27692(class_124.field_1080))
            ));
        }
    }

    /**
     * Shows the reward's item with its count clamped to that item's maximum stack size. For
     * example, a count of 100 on an item that stacks to 64 shows 64 items, while the lore still
     * reads 100.
     */
    private class_1799 itemRewardStack(int index) {
        DungeonItemRewardDefinition reward = definition.clearRewards().get(index);
        // A null id is replaced by an empty string for both the registry lookup and the name line.
        String itemId = reward.itemId() == null ? "" : reward.itemId();
        class_1799 stack;
        // Identifier parsing can throw on a malformed id. That case and an id missing from the
        // registry both fall back to the same placeholder item, and the raw id is still shown as
        // the name.
        try {
            stack = class_7923.field_41178.method_17966(class_2960.method_60654(itemId))
                .map(item -> new class_1799(item, Math.min(reward.count(), item.method_7882())))
                .orElseGet(() -> new class_1799(class_1802.field_8077));
        } catch (Exception exception) {
            stack = new class_1799(class_1802.field_8077);
        }
        return namedItem(stack, class_2561.method_43470(itemId).method_27692(class_124.field_1068), rewardLore(reward.count(), reward.weight()));
    }

    /**
     * Builds a model item from the species string; a null Pokémon yields an empty species. Any
     * exception while parsing or building gives a fallback item, so a bad entry still renders and
     * stays clickable.
     */
    private class_1799 pokemonRewardStack(int index) {
        DungeonPokemonRewardDefinition reward = definition.clearPokemonRewards().get(index);
        String species = reward.pokemon() == null ? "" : reward.pokemon().species();
        class_1799 stack;
        try {
            stack = PokemonItem.from(PokemonProperties.Companion.parse(species));
        } catch (Exception exception) {
            stack = new class_1799(class_1802.field_8407);
        }
        return namedItem(stack, ModTexts.tr("reward_editor.entry.pokemon", species).method_27692(class_124.field_1075), List.of(
            ModTexts.tr("reward_editor.entry.weight", reward.weight()).method_27692(class_124.field_1080),
            ModTexts.tr("reward_editor.entry.iv", ivLabel(reward)).method_27692(class_124.field_1080),
            ModTexts.tr("reward_editor.entry.ability", modeLabel(reward.pokemon() == null ? "FIXED" : reward.pokemon().abilityMode())).method_27692(class_124.field_1080),
            ModTexts.tr("reward_editor.entry.nature", modeLabel(reward.pokemon() == null ? "FIXED" : reward.pokemon().natureMode())).method_27692(class_124.field_1080),
            ModTexts.tr("reward_editor.entry.pokemon_controls").method_27692(class_124.field_1054)
        ));
    }

    private class_1799 pokeBallStack() {
        return class_7923.field_41178.method_17966(POKE_BALL_ITEM_ID)
            .map(class_1799::new)
            .orElseGet(() -> new class_1799(class_1802.field_8803));
    }

    /**
     * Only the two mode names below, compared ignoring case, change the label; a null Pokémon, a
     * null mode or any other string reads as exact.
     */
    private class_2561 ivLabel(DungeonPokemonRewardDefinition reward) {
        if (reward.pokemon() == null) {
            return ModTexts.tr("reward_editor.iv.exact");
        }
        String mode = reward.pokemon().ivMode();
        if ("RANDOM".equalsIgnoreCase(mode)) {
            return ModTexts.tr("reward_editor.iv.random");
        }
        if ("FIXED_PERFECT_RANDOM_REST".equalsIgnoreCase(mode)) {
            return ModTexts.tr("reward_editor.iv.fixed_v", reward.pokemon().fixedPerfectIvCount());
        }
        return ModTexts.tr("reward_editor.iv.exact");
    }

    /**
     * Any mode other than RANDOM, including null, gets the fixed label.
     */
    private class_2561 modeLabel(String mode) {
        return "RANDOM".equalsIgnoreCase(mode) ? ModTexts.tr("reward_editor.mode.random") : ModTexts.tr("reward_editor.mode.fixed");
    }

    /**
     * Count and weight lines are followed by a line describing the item controls.
     */
    private List<class_2561> rewardLore(int count, int weight) {
        List<class_2561> lore = new ArrayList<>();
        lore.add(ModTexts.tr("reward_editor.entry.count", count).method_27692(class_124.field_1080));
        lore.add(ModTexts.tr("reward_editor.entry.weight", weight).method_27692(class_124.field_1080));
        lore.add(ModTexts.tr("reward_editor.entry.item_controls").method_27692(class_124.field_1054));
        return lore;
    }

    /**
     * Each slot gets its own copy of the filler stack, so no two container slots share a stack
     * instance; the filler's name is empty text.
     */
    private void fillBackground() {
        class_1799 filler = namedItem(new class_1799(class_1802.field_8871), class_2561.method_43473(), List.of());
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            container.method_5447(slot, filler.method_7972());
        }
    }

    /**
     * Mutates and returns the given stack: the custom name component is always set, and the lore
     * component only when lore is non-empty.
     */
    private class_1799 namedItem(class_1799 stack, class_2561 name, List<class_2561> lore) {
        stack.method_57379(class_9334.field_49631, name);
        if (!lore.isEmpty()) {
            stack.method_57379(class_9334.field_49632, new class_9290(lore));
        }
        return stack;
    }
    /**
     * Every chest slot refuses pickup, so players cannot take the display stacks; x and y place a
     * 9 by 6 grid at 18-pixel spacing.
     */
    private void addChestSlots() {
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 9; column++) {
                method_7621(new class_1735(container, column + row * 9, 8 + column * 18, 18 + row * 18) {
                    public boolean method_7674(class_1657 player) {
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Main inventory indexes 9 to 35 fill three rows and hotbar indexes 0 to 8 sit below them,
     * giving menu slot ids 54 to 89 after the 54 chest slots.
     */
    private void addPlayerInventory(class_1661 inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                method_7621(new class_1735(inventory, column + row * 9 + 9, 8 + column * 18, 140 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            method_7621(new class_1735(inventory, column, 8 + column * 18, 198));
        }
    }

    /**
     * Overrides click handling without calling the superclass, so no click moves any stack, not
     * even on the player's own inventory. Only server-side players trigger actions, and unhandled
     * slot ids are ignored.
     */
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (!(player instanceof class_3222)) {
            return;
        }
        // Shift (quick-move) clicks step the roll count by five instead of one; for example, a
        // shift right-click on the roll slot runs rollCountUpAction five times.
        int step = clickType == class_1713.field_7794 ? 5 : 1;
        if (slotId == ROLL_COUNT_SLOT) {
            // Button 1 raises the roll count; any other button lowers it.
            runAndStay(button == 1 ? repeat(rollCountUpAction, step) : repeat(rollCountDownAction, step));
            return;
        }
        if (slotId == ADD_HELD_ITEM_SLOT) {
            runAndStay(addHeldItemAction);
            return;
        }
        if (slotId == ADD_PARTY_POKEMON_SLOT) {
            runAndStay(addPartyPokemonAction);
            return;
        }
        if (slotId == CLEAR_ITEMS_SLOT) {
            runAndStay(clearItemRewardsAction);
            return;
        }
        // Offsets 0 to 17 of the list area are passed on, and handleRewardClick decides whether an
        // offset maps to a reward.
        if (slotId >= LIST_START_SLOT && slotId < LIST_START_SLOT + LIST_SIZE) {
            handleRewardClick(slotId - LIST_START_SLOT, button, clickType);
            return;
        }
        // Only the back slot goes through runAndLeave; every other action uses runAndStay.
        if (slotId == BACK_SLOT) {
            runAndLeave(backAction);
        }
    }

    /**
     * Reward counts are read from the definition at click time. Offsets below the item count
     * address item rewards, and the rest address Pokémon rewards at offset minus item count.
     * Example: with 3 items and 4 Pokémon, offset 5 selects Pokémon index 2 and offset 8 is
     * ignored.
     */
    private void handleRewardClick(int offset, int button, class_1713 clickType) {
        int itemCount = definition.clearRewards().size();
        int pokemonCount = definition.clearPokemonRewards().size();
        // The last list slot holds the "more" marker when not every reward is shown.
        if (offset == LIST_SIZE - 1 && itemCount + pokemonCount > LIST_SIZE) {
            return;
        }
        // For item rewards, a throw click deletes, a shift click adjusts the weight, and any other
        // click adjusts the count; button 1 increases and any other button decreases.
        if (offset < itemCount) {
            if (clickType == class_1713.field_7795) {
                runAndStay(() -> deleteItemRewardAction.accept(offset));
            } else if (clickType == class_1713.field_7794) {
                runAndStay(() -> {
                    if (button == 1) {
                        itemWeightUpAction.accept(offset);
                    } else {
                        itemWeightDownAction.accept(offset);
                    }
                });
            } else {
                runAndStay(() -> {
                    if (button == 1) {
                        itemCountUpAction.accept(offset);
                    } else {
                        itemCountDownAction.accept(offset);
                    }
                });
            }
            return;
        }
        int pokemonIndex = offset - itemCount;
        // Ignores offsets past the last reward, which show filler or the empty-list placeholder.
        if (pokemonIndex < 0 || pokemonIndex >= pokemonCount) {
            return;
        }
        // For Pokémon rewards: a throw click deletes, a swap click runs the nature-mode callback,
        // a shift click with button 1 runs the ability-mode callback, other shift clicks run the
        // IV-mode callback, and plain clicks change the weight.
        if (clickType == class_1713.field_7795) {
            runAndStay(() -> deletePokemonRewardAction.accept(pokemonIndex));
        } else if (clickType == class_1713.field_7791) {
            runAndStay(() -> pokemonNatureModeAction.accept(pokemonIndex));
        } else if (clickType == class_1713.field_7794 && button == 1) {
            runAndStay(() -> pokemonAbilityModeAction.accept(pokemonIndex));
        } else if (clickType == class_1713.field_7794) {
            runAndStay(() -> pokemonIvModeAction.accept(pokemonIndex));
        } else {
            runAndStay(() -> {
                if (button == 1) {
                    pokemonWeightUpAction.accept(pokemonIndex);
                } else {
                    pokemonWeightDownAction.accept(pokemonIndex);
                }
            });
        }
    }

    /**
     * Wraps an action so that one click runs it count times in a row.
     */
    private Runnable repeat(Runnable action, int count) {
        return () -> {
            for (int i = 0; i < count; i++) {
                action.run();
            }
        };
    }

    /**
     * Clears playCloseSound before running the action, so any close that follows is silent.
     */
    private void runAndStay(Runnable action) {
        playCloseSound = false;
        action.run();
    }

    /**
     * Like runAndStay, it clears playCloseSound before running the action; only the back slot uses
     * it.
     */
    private void runAndLeave(Runnable action) {
        playCloseSound = false;
        action.run();
    }

    /**
     * Returning the empty stack makes quick-move transfers do nothing in this menu.
     */
    public class_1799 method_7601(class_1657 player, int index) {
        return class_1799.field_8037;
    }

    /**
     * Always reports the menu as usable, so this check never closes it.
     */
    public boolean method_7597(class_1657 player) {
        return true;
    }

    /**
     * After the superclass close handling and the container's close call, plays a sound at the
     * player's position. This happens only on the server, and only when no action ran while this
     * menu was open.
     */
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        container.method_5432(player);
        if (playCloseSound && player instanceof class_3222 serverPlayer) {
            serverPlayer.method_51469().method_8396(null, serverPlayer.method_24515(), class_3417.field_15015.comp_349(), class_3419.field_15248, 0.7f, 0.85f);
        }
    }

    /**
     * Points at one reward: itemReward selects which list, and index is the position in it.
     */
    private record RewardEntry(boolean itemReward, int index) {}
}
