/*
 * Builds a fixed 27-slot display of named items that describes one DungeonDefinition, and turns
 * clicks on three of its slots into actions. The constructor fills every slot with a filler first,
 * then overwrites the info, requirements, rewards, join and cancel slots. When joinUi supplies
 * custom title or lore strings, they replace the generated text and are parsed for '&' codes.
 * Clicking join runs joinAction and plays a success or failure sound chosen by its result.
 * Clicking rewards runs rewardsAction, and both of these clicks clear playCloseSound so that
 * method_7595 stays silent for them.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonBattleLevelMode;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonJoinConditionDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonJoinUiDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonScoreboardComparison;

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
import net.minecraft.class_5250;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

final class DungeonJoinMenu extends class_1703 {
    /**
     * Three rows of nine. addChestSlots loops over 3 by 9 with literal bounds, so changing this
     * value alone leaves slots either out of range or never shown.
     */
    private static final int CONTAINER_SIZE = 27;
    /**
     * 10, 12, 14 and 16 are columns 1, 3, 5 and 7 of the middle row (indices 9 to 17), and 22 is
     * column 4 of the bottom row. method_7593 compares the raw slotId against these values, which
     * works because the container slots are added first.
     */
    private static final int INFO_SLOT = 10;
    private static final int REQUIREMENTS_SLOT = 12;
    private static final int REWARDS_SLOT = 14;
    private static final int JOIN_SLOT = 16;
    private static final int CANCEL_SLOT = 22;

    private final class_1263 container;
    private final class_3222 player;
    private final String dungeonId;
    private final BooleanSupplier joinAction;
    private final Runnable rewardsAction;
    /**
     * Starts true and is only ever cleared, by the join and rewards clicks. A cancel keeps it
     * true.
     */
    private boolean playCloseSound = true;

    DungeonJoinMenu(
            int containerId,
            class_1661 inventory,
            DungeonDefinition definition,
            BooleanSupplier joinAction,
            Runnable rewardsAction
    ) {
        super(class_3917.field_17326, containerId);
        this.container = new class_1277(CONTAINER_SIZE);
        // Assumes the inventory's field_7546 is a class_3222; any other type throws
        // ClassCastException here.
        this.player = (class_3222) inventory.field_7546;
        this.dungeonId = definition.id();
        this.joinAction = joinAction;
        this.rewardsAction = rewardsAction;
        buildContents(definition);
        // Chest slots must be added before the player inventory so they take menu indices 0 to 26,
        // the numbering that method_7593 relies on.
        addChestSlots(inventory);
        addPlayerInventory(inventory);
    }

    private void buildContents(DungeonDefinition definition) {
        DungeonJoinUiDefinition joinUi = definition.joinUi();
        fillBackground();
        // The method_27692 style is applied to whichever component titleOrDefault returns, so a
        // custom parsed title receives it as well, not only the fallback.
        this.container.method_5447(INFO_SLOT, namedItem(
                class_1802.field_8251,
                titleOrDefault(joinUi.infoTitle(), ModTexts.tr("join_menu.info.title", definition.id()))
                        .method_27692(class_124.field_1065),
                loreOrDefault(joinUi.infoLines(), buildInfoLore(definition))
        ));
        // A non-empty requirementLines list replaces the whole generated list, so join conditions
        // stop showing unless the custom lines mention them.
        this.container.method_5447(REQUIREMENTS_SLOT, namedItem(
                class_1802.field_8529,
                titleOrDefault(joinUi.requirementsTitle(), ModTexts.tr("join_menu.requirements.title"))
                        .method_27692(class_124.field_1075),
                loreOrDefault(joinUi.requirementLines(), describeRequirements(definition))
        ));
        // The rewards, join and cancel buttons have no custom-text hooks; their titles and lore
        // always come from translation keys.
        this.container.method_5447(REWARDS_SLOT, namedItem(
                class_1802.field_8106,
                ModTexts.tr("join_menu.rewards.title")
                        .method_27692(class_124.field_1060),
                List.of(ModTexts.tr("join_menu.rewards.open"))
        ));
        this.container.method_5447(JOIN_SLOT, namedItem(
                class_1802.field_8839,
                ModTexts.tr("join_menu.join").method_27695(class_124.field_1060, class_124.field_1067),
                List.of(ModTexts.tr("join_menu.join_desc"))
        ));
        this.container.method_5447(CANCEL_SLOT, namedItem(
                class_1802.field_8077,
                ModTexts.tr("join_menu.cancel").method_27692(class_124.field_1061),
                List.of(ModTexts.tr("join_menu.cancel_desc"))
        ));
    }

    /**
     * Four fixed lines (world, area count, gate count, summed heal count). Only for a non-blank
     * description are these followed by an empty spacer, a heading, and the description wrapped at
     * 32 characters.
     */
    private List<class_2561> buildInfoLore(DungeonDefinition definition) {
        List<class_2561> lore = new ArrayList<>(List.of(
                ModTexts.tr("join_menu.info.world", definition.world()),
                ModTexts.tr("join_menu.info.areas", definition.areas().size()),
                ModTexts.tr("join_menu.info.gates", definition.gates().size()),
                ModTexts.tr("join_menu.info.heal_count", totalHealCount(definition))
        ));
        if (definition.description() != null && !definition.description().isBlank()) {
            lore.add(class_2561.method_43473());
            lore.add(ModTexts.tr("join_menu.info.description").method_27692(class_124.field_1054));
            for (String line : wrapDescription(definition.description(), 32)) {
                lore.add(class_2561.method_43470(line).method_27692(class_124.field_1080));
            }
        }
        return lore;
    }

    /**
     * Sums healCount over all areas; this is 0 when there are no areas.
     */
    private int totalHealCount(DungeonDefinition definition) {
        return definition.areas().stream()
                .mapToInt(DungeonAreaDefinition::healCount)
                .sum();
    }

    /**
     * Greedy wrap: each line is cut at the last space at or before maxLength, or hard-cut at
     * maxLength when no space is found, and the rest is trimmed. Because the text is trimmed, the
     * split is always at least 1, so the loop ends. For maxLength 8, "alpha beta gamma" gives
     * "alpha" (space at 5), then "beta" (space at 4), then "gamma".
     */
    private List<String> wrapDescription(String description, int maxLength) {
        List<String> lines = new ArrayList<>();
        String remaining = description.trim();
        while (!remaining.isEmpty()) {
            if (remaining.length() <= maxLength) {
                lines.add(remaining);
                break;
            }
            int split = remaining.lastIndexOf(' ', maxLength);
            if (split <= 0) {
                split = maxLength;
            }
            lines.add(remaining.substring(0, split));
            remaining = remaining.substring(split).trim();
        }
        return lines;
    }

    /**
     * Null or blank titles use the fallback. Anything else goes through parseLegacyText, so a
     * title made only of codes such as "&a" yields an empty component.
     */
    private class_5250 titleOrDefault(String customTitle, class_5250 fallback) {
        return customTitle == null || customTitle.isBlank() ? fallback : parseLegacyText(customTitle);
    }

    /**
     * A null or empty list uses the fallback. Within a custom list, null or empty entries become
     * blank lines, and every other entry, including whitespace-only ones, is parsed and then
     * styled with field_1080.
     */
    private List<class_2561> loreOrDefault(List<String> customLines, List<class_2561> fallback) {
        if (customLines == null || customLines.isEmpty()) {
            return fallback;
        }
        List<class_2561> lore = new ArrayList<>();
        for (String line : customLines) {
            lore.add(line == null || line.isEmpty()
                    ? class_2561.method_43473()
                    : parseLegacyText(line).method_27692(class_124.field_1080));
        }
        return lore;
    }

    /**
     * Parses '&' + code sequences into styled segments. "&aHi &lthere" gives "Hi " in the &a
     * style, then "there" with both styles. An '&' at the end, or before a character that is no
     * formatting code, stays as literal text.
     */
    private class_5250 parseLegacyText(String text) {
        // Segments are attached as children of this empty root, so null or empty input returns the
        // bare root.
        class_5250 root = class_2561.method_43473();
        if (text == null || text.isEmpty()) {
            return root;
        }

        StringBuilder buffer = new StringBuilder();
        StyleState style = new StyleState();
        for (int i = 0; i < text.length(); i++) {
            char current = text.charAt(i);
            if (current == '&' && i + 1 < text.length()) {
                class_124 formatting = class_124.method_544(text.charAt(i + 1));
                if (formatting != null) {
                    // Flushes the text gathered so far under the style that was active before this
                    // code, so a code only affects text that comes after it.
                    appendStyledSegment(root, buffer, style);
                    style.apply(formatting);
                    // Skips the code character; with the loop's own increment, both characters of
                    // the pair are consumed.
                    i++;
                    continue;
                }
            }
            buffer.append(current);
        }
        // Flushes the tail. Without this, the text after the last code would be lost.
        appendStyledSegment(root, buffer, style);
        return root;
    }

    /**
     * An empty buffer adds nothing, so back-to-back codes only combine styles. The buffer is
     * cleared after each append, so the style carries over while the text is never repeated.
     */
    private void appendStyledSegment(class_5250 root, StringBuilder buffer, StyleState style) {
        if (buffer.isEmpty()) {
            return;
        }
        class_5250 segment = class_2561.method_43470(buffer.toString());
        for (class_124 formatting : style.formattings()) {
            segment.method_27692(formatting);
        }
        root.method_10852(segment);
        buffer.setLength(0);
    }

    /**
     * Holds the active formattings for one parseLegacyText call. field_1070 empties the list. A
     * code for which method_543 is true replaces any earlier such code, and any other code is
     * added alongside. For example, X and Y both passing method_543 and Z failing it, applied as
     * X, Z, Y, leave [Z, Y]. Applying the same non-method_543 code twice adds it twice.
     */
    private static final class StyleState {
        private final List<class_124> formattings = new ArrayList<>();

        void apply(class_124 formatting) {
            if (formatting == class_124.field_1070) {
                this.formattings.clear();
                return;
            }
            if (formatting.method_543()) {
                this.formattings.removeIf(class_124::method_543);
            }
            this.formattings.add(formatting);
        }

        List<class_124> formattings() {
            // Returns the live list; appendStyledSegment only reads it.
            return this.formattings;
        }
    }

    /**
     * All 27 slots get a filler from one template stack. buildContents then overwrites five of
     * them.
     */
    private void fillBackground() {
        class_1799 filler = namedItem(class_1802.field_8871, class_2561.method_43473(), List.of());
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            this.container.method_5447(slot, filler.method_7972());
        }
    }

    /**
     * The name is always set, but lore only when the list is non-empty, so filler stacks carry no
     * lore component at all.
     */
    private class_1799 namedItem(class_1792 item, class_2561 name, List<class_2561> lore) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, name);
        if (!lore.isEmpty()) {
            stack.method_57379(class_9334.field_49632, new class_9290(lore));
        }
        return stack;
    }

    /**
     * Line order: inventory-storage note, then a level line (FIXED shows the fixed level, RELATIVE
     * shows the signed offset, any other mode shows none), then the battle-experience line, then
     * one line per join condition.
     */
    private List<class_2561> describeRequirements(DungeonDefinition definition) {
        List<class_2561> lines = new ArrayList<>();
        if (definition.storeInventoryOnJoin()) {
            lines.add(requirementLine(ModTexts.tr("join_menu.requirements.inventory_stored")));
        }
        if (definition.battleLevelMode() == DungeonBattleLevelMode.FIXED) {
            lines.add(requirementLine(ModTexts.tr("join_menu.requirements.fixed_level", definition.fixedLevel())));
        } else if (definition.battleLevelMode() == DungeonBattleLevelMode.RELATIVE) {
            lines.add(requirementLine(ModTexts.tr(
                    "join_menu.requirements.relative_level",
                    signed(definition.relativeLevelOffset())
            )));
        }
        // FIXED mode always reports experience as disabled, whatever disableExperience says; other
        // modes follow that flag.
        class_5250 battleExp = definition.battleLevelMode() == DungeonBattleLevelMode.FIXED
                ? ModTexts.tr("join_menu.requirements.battle_exp.fixed_disabled")
                : ModTexts.tr(definition.disableExperience()
                ? "join_menu.requirements.battle_exp.disabled"
                : "join_menu.requirements.battle_exp.enabled");
        lines.add(requirementLine(ModTexts.tr("join_menu.requirements.battle_exp", battleExp)));
        if (definition.joinConditions().isEmpty() && lines.isEmpty()) {
            lines.add(ModTexts.tr("join_menu.requirements.none").method_27692(class_124.field_1080));
            return lines;
        }
        for (DungeonJoinConditionDefinition condition : definition.joinConditions()) {
            lines.add(requirementLine(describeJoinCondition(condition)));
        }
        return lines;
    }

    /**
     * Wraps the component after a "- " prefix and styles the wrapper with field_1080.
     */
    private class_2561 requirementLine(class_2561 component) {
        return class_2561.method_43470("- ").method_10852(component).method_27692(class_124.field_1080);
    }

    /**
     * A null condition or type gives the invalid-condition text instead of throwing. As a switch
     * expression without default, the switch must cover every constant of the type enum.
     * SCOREBOARD_COMPARE passes objective, translated comparison and value as the three arguments.
     */
    private class_2561 describeJoinCondition(DungeonJoinConditionDefinition condition) {
        if (condition == null || condition.type() == null) {
            return ModTexts.tr("join_conditions.invalid");
        }
        return switch (condition.type()) {
            case INVENTORY_EMPTY -> ModTexts.tr("join_menu.requirements.inventory_empty");
            case SCOREBOARD_COMPARE -> ModTexts.tr(
                    "join_menu.requirements.scoreboard_compare",
                    condition.objective(),
                    describeComparison(condition.comparison()),
                    condition.value()
            );
        };
    }

    /**
     * The key comes from the enum name lower-cased with Locale.ROOT, so a constant named ABC_DEF
     * reads "scoreboard_comparison.abc_def" in every locale. A null comparison shows "?".
     */
    private class_2561 describeComparison(DungeonScoreboardComparison comparison) {
        if (comparison == null) {
            return class_2561.method_43470("?");
        }
        return ModTexts.tr("scoreboard_comparison." + comparison.name().toLowerCase(Locale.ROOT));
    }

    /**
     * 3 gives "+3", while 0 and -2 print as "0" and "-2".
     */
    private String signed(int value) {
        return value > 0 ? "+" + value : Integer.toString(value);
    }

    /**
     * Nine columns by three rows, at 18-pixel steps from (8, 18). The container index is column +
     * row * 9, so 22 is row 2, column 4.
     */
    private void addChestSlots(class_1661 inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                method_7621(new class_1735(this.container, column + row * 9, 8 + column * 18, 18 + row * 18) {
                    @Override
                    public boolean method_7674(class_1657 player) {
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Inventory indices 9 to 35 fill three rows from y 84, and indices 0 to 8 form a separate row
     * at y 142. These take menu indices 27 to 62.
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
     * Only a class_3222 player gets any reaction, and every other slot index, player inventory
     * included, is ignored. The superclass is never called, so its default click handling does not
     * run.
     */
    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (!(player instanceof class_3222 serverPlayer)) {
            return;
        }
        if (slotId == JOIN_SLOT) {
            // The flag is cleared before method_7346, so that if method_7595 runs during this
            // sequence it does not add the close sound to the decision or failure sound.
            this.playCloseSound = false;
            serverPlayer.method_7346();
            // joinAction runs after method_7346, and its result chooses between the decision and
            // failure sounds.
            boolean joined = this.joinAction.getAsBoolean();
            if (joined) {
                playDecisionSound(serverPlayer);
            } else {
                playFailureSound(serverPlayer);
            }
            return;
        }
        if (slotId == REWARDS_SLOT) {
            // This menu does not call method_7346 here; it only clears the flag and runs
            // rewardsAction, so a later method_7595 on this menu plays no close sound.
            this.playCloseSound = false;
            this.rewardsAction.run();
            return;
        }
        // Cancel leaves playCloseSound true, so the close sound plays if method_7595 runs.
        if (slotId == CANCEL_SLOT) {
            serverPlayer.method_7346();
        }
    }

    /**
     * Returns the empty stack for every index, player inventory slots included.
     */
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
        // Super runs first, then method_5432 on the container, then the close sound, but only
        // while the flag is still true and the player is a class_3222.
        super.method_7595(player);
        this.container.method_5432(player);
        if (this.playCloseSound && player instanceof class_3222 serverPlayer) {
            playCloseSound(serverPlayer);
        }
    }

    /**
     * All three sounds play at the player's position through method_51469 with a null first
     * argument, in category field_15248. Only the sound, volume and pitch differ: 0.7/0.85 for
     * close, 0.55/1.35 for decision, 0.7/1.1 for failure.
     */
    private void playCloseSound(class_3222 player) {
        player.method_51469().method_8396(
                null,
                player.method_24515(),
                class_3417.field_15015.comp_349(),
                class_3419.field_15248,
                0.7F,
                0.85F
        );
    }

    private void playDecisionSound(class_3222 player) {
        player.method_51469().method_8396(
                null,
                player.method_24515(),
                class_3417.field_14709,
                class_3419.field_15248,
                0.55F,
                1.35F
        );
    }

    private void playFailureSound(class_3222 player) {
        player.method_51469().method_8396(
                null,
                player.method_24515(),
                class_3417.field_15008,
                class_3419.field_15248,
                0.7F,
                1.1F
        );
    }
}
