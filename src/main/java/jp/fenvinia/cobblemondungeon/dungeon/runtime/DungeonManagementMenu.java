/*
 * Builds a six-row menu that lists dungeon definitions sorted by id, 45 per page, with a bottom
 * row of page, info and create controls. The constructor sorts the definitions and fills the
 * container once through buildContents. It then registers the locked grid slots and the player's
 * inventory slots. Nothing is redrawn afterwards: clicks hand an id or a new page number to the
 * supplied callbacks instead. Each entry's icon, colour and lore come from statusFor, which weighs
 * the definition's own completeness ahead of its stored validation result. Any click that fires a
 * callback clears playCloseSound, so closing after an action stays silent.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonAreaDefinition;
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

final class DungeonManagementMenu extends class_1703 {
    private static final int ROWS = 6;
    private static final int CONTAINER_SIZE = ROWS * 9;
    /**
     * The bottom row of 9 is kept for controls, so each page shows up to 45 definitions in slots
     * 0–44.
     */
    private static final int PAGE_SIZE = CONTAINER_SIZE - 9;
    /**
     * The controls sit at 45 (previous), 49 (info), 51 (create) and 53 (next). PREVIOUS_SLOT
     * equals PAGE_SIZE, which is why the click handler tests entry slots with a strict less-than.
     */
    private static final int PREVIOUS_SLOT = CONTAINER_SIZE - 9;
    private static final int INFO_SLOT = CONTAINER_SIZE - 5;
    private static final int CREATE_SLOT = CONTAINER_SIZE - 3;
    private static final int NEXT_SLOT = CONTAINER_SIZE - 1;

    private final class_1263 container = new class_1277(CONTAINER_SIZE);
    private final List<DungeonDefinition> definitions;
    /**
     * Keyed by definition id. An id with no entry is handled as a newly constructed
     * DungeonValidationResult wherever it is looked up.
     */
    private final Map<String, DungeonValidationResult> validations;
    private final int page;
    private final Runnable createAction;
    private final Consumer<String> validateAction;
    private final Consumer<String> editAction;
    private final Consumer<String> deleteAction;
    private final IntConsumer openPageAction;
    /**
     * Cleared by every click that fires a callback, so the close sound only plays when the menu is
     * closed without acting.
     */
    private boolean playCloseSound = true;

    DungeonManagementMenu(
            int containerId,
            class_1661 inventory,
            List<DungeonDefinition> definitions,
            Map<String, DungeonValidationResult> validations,
            int page,
            Runnable createAction,
            Consumer<String> validateAction,
            Consumer<String> editAction,
            Consumer<String> deleteAction,
            IntConsumer openPageAction
    ) {
        super(class_3917.field_17327, containerId);
        // The sorted order must be the same in buildContents and in the click handler, because
        // both turn a slot into a list index with page * PAGE_SIZE + slot.
        this.definitions = definitions.stream()
                .sorted(Comparator.comparing(DungeonDefinition::id))
                .toList();
        this.validations = validations;
        // A negative page is clamped to 0. A page past the last one is not clamped: it shows no
        // entries, and its next arrow stays grey.
        this.page = Math.max(0, page);
        this.createAction = createAction;
        this.validateAction = validateAction;
        this.editAction = editAction;
        this.deleteAction = deleteAction;
        this.openPageAction = openPageAction;
        // The container is filled before its slots are added. The 54 grid slots are registered
        // before the 36 inventory slots, so menu slot ids 0–53 equal container indices, which the
        // click handler relies on.
        this.buildContents();
        this.addChestSlots();
        this.addPlayerInventory(inventory);
    }

    private void buildContents() {
        this.fillBackground();
        // Example: with 100 definitions on page 2, start is 90 and end is min(100, 135) = 100.
        // Slots 0–9 get definitions 90–99, and slots 10–44 keep the filler.
        int start = this.page * PAGE_SIZE;
        int end = Math.min(this.definitions.size(), start + PAGE_SIZE);
        for (int index = start; index < end; index++) {
            int slot = index - start;
            DungeonDefinition definition = this.definitions.get(index);
            this.container.method_5447(slot, this.buildDungeonItem(definition));
        }

        // Java integer division truncates toward zero, so an empty list gives (−1)/45 = 0. 45
        // definitions also give 0, and 46 give 1, i.e. two pages.
        int maxPage = Math.max(0, (this.definitions.size() - 1) / PAGE_SIZE);
        // The arrow is yellow only when a previous page exists and grey otherwise. Its lore shows
        // 1-based page numbers.
        this.container.method_5447(PREVIOUS_SLOT, this.namedItem(
                class_1802.field_8107,
                ModTexts.tr("menu.previous").method_27692(this.page > 0 ? class_124.field_1054 : class_124.field_1063),
                List.of(ModTexts.tr("menu.page", this.page + 1, maxPage + 1).method_27692(class_124.field_1080))
        ));
        // The summary counts only DRAFT, VALID and ERROR entries. Entries with WARNING status are
        // in none of the three numbers.
        this.container.method_5447(INFO_SLOT, this.namedItem(
                class_1802.field_8529,
                ModTexts.tr("manage_menu.title").method_27695(class_124.field_1075, class_124.field_1067),
                List.of(
                        ModTexts.tr("manage_menu.info.controls").method_27692(class_124.field_1080),
                        ModTexts.tr("manage_menu.info.create_hint").method_27692(class_124.field_1080),
                        ModTexts.tr("manage_menu.info.summary",
                                this.draftCount(),
                                this.validCount(),
                                this.errorCount()
                        ).method_27692(class_124.field_1063)
                )
        ));
        this.container.method_5447(CREATE_SLOT, this.namedItem(
                class_1802.field_8839,
                ModTexts.tr("manage_menu.create_draft").method_27695(class_124.field_1060, class_124.field_1067),
                List.of(ModTexts.tr("manage_menu.create_draft.desc").method_27692(class_124.field_1080))
        ));
        this.container.method_5447(NEXT_SLOT, this.namedItem(
                class_1802.field_8107,
                ModTexts.tr("menu.next").method_27692(this.page < maxPage ? class_124.field_1054 : class_124.field_1063),
                List.of(ModTexts.tr("menu.page", this.page + 1, maxPage + 1).method_27692(class_124.field_1080))
        ));
    }

    private class_1799 buildDungeonItem(DungeonDefinition definition) {
        // The same lookup-with-fallback is repeated in each counting method, so an unvalidated
        // definition gets one consistent status everywhere.
        DungeonValidationResult validation = this.validations.getOrDefault(definition.id(), new DungeonValidationResult());
        DungeonStatus status = this.statusFor(definition, validation);
        List<class_2561> lore = new ArrayList<>();
        lore.add(ModTexts.tr("manage_menu.entry.status", status.label()).method_27692(status.color));
        lore.add(ModTexts.tr("join_menu.info.world", definition.world()).method_27692(class_124.field_1080));
        lore.add(ModTexts.tr("manage_menu.entry.areas_gates",
                definition.areas().size(),
                definition.gates().size()).method_27692(class_124.field_1080));
        lore.add(ModTexts.tr("manage_menu.entry.trainers_heals",
                definition.trainers().size(),
                this.totalHealCount(definition)).method_27692(class_124.field_1080));
        lore.add(ModTexts.tr("manage_menu.entry.entry_exit",
                this.yesNo(definition.entry() != null),
                this.yesNo(definition.exit() != null)).method_27692(class_124.field_1080));
        // The join NPC counts as set only when its uuid is non-null and non-blank. The joinNpc()
        // value itself is dereferenced without a check.
        lore.add(ModTexts.tr("manage_menu.entry.join_npc",
                this.yesNo(definition.joinNpc().entityUuid() != null && !definition.joinNpc().entityUuid().isBlank())
        ).method_27692(class_124.field_1080));
        lore.add(ModTexts.tr("manage_menu.entry.errors_warnings",
                validation.errors().size(),
                validation.warnings().size()).method_27692(class_124.field_1080));
        // Only the first message is shown. Errors take priority, and a warning appears only when
        // there are no errors.
        if (validation.hasErrors()) {
            lore.add(class_2561.method_43470(validation.errors().get(0)).method_27692(class_124.field_1061));
        } else if (validation.hasWarnings()) {
            lore.add(class_2561.method_43470(validation.warnings().get(0)).method_27692(class_124.field_1054));
        }
        lore.add(ModTexts.tr("manage_menu.entry.left_click").method_27692(class_124.field_1075));
        lore.add(ModTexts.tr("manage_menu.entry.right_click").method_27692(class_124.field_1062));
        lore.add(ModTexts.tr("manage_menu.entry.shift_click").method_27692(class_124.field_1061));
        return this.namedItem(status.icon, class_2561.method_43470(definition.id()).method_27692(status.color), lore);
    }

    /**
     * Sums healCount over all areas, giving 0 when the definition has no areas.
     */
    private int totalHealCount(DungeonDefinition definition) {
        return definition.areas().stream().mapToInt(DungeonAreaDefinition::healCount).sum();
    }

    private String yesNo(boolean value) {
        // Resolves the translation to a plain string, because the result is passed as an argument
        // into another translated line.
        return ModTexts.tr(value ? "common.ok" : "common.not_set").getString();
    }

    /**
     * Each of the three counters calls statusFor for every definition, so building the info item
     * walks the whole list three times.
     */
    private int draftCount() {
        int total = 0;
        for (DungeonDefinition definition : this.definitions) {
            if (this.statusFor(definition, this.validations.getOrDefault(definition.id(), new DungeonValidationResult())) == DungeonStatus.DRAFT) {
                total++;
            }
        }
        return total;
    }

    private int validCount() {
        int total = 0;
        for (DungeonDefinition definition : this.definitions) {
            if (this.statusFor(definition, this.validations.getOrDefault(definition.id(), new DungeonValidationResult())) == DungeonStatus.VALID) {
                total++;
            }
        }
        return total;
    }

    private int errorCount() {
        int total = 0;
        for (DungeonDefinition definition : this.definitions) {
            DungeonStatus status = this.statusFor(definition, this.validations.getOrDefault(definition.id(), new DungeonValidationResult()));
            if (status == DungeonStatus.ERROR) {
                total++;
            }
        }
        return total;
    }

    /**
     * Completeness outranks validation. A definition with no areas, or with no join position, is
     * DRAFT even if its validation holds errors.
     */
    private DungeonStatus statusFor(DungeonDefinition definition, DungeonValidationResult validation) {
        if (definition.areas().isEmpty() || !this.hasJoinPosition(definition)) {
            return DungeonStatus.DRAFT;
        }
        if (validation.hasErrors()) {
            return DungeonStatus.ERROR;
        }
        if (validation.hasWarnings()) {
            return DungeonStatus.WARNING;
        }
        return DungeonStatus.VALID;
    }

    private boolean hasJoinPosition(DungeonDefinition definition) {
        DungeonAreaDefinition firstFlowArea = this.firstValidFlowArea(definition);
        // The && binds tighter than ||. A join position therefore exists when the first matching
        // flow area has a spawn, or whenever entry is set.
        return firstFlowArea != null && firstFlowArea.spawn() != null
                || definition.entry() != null;
    }

    /**
     * Walks flowAreaIds in order and skips null or blank ids. It returns the area matching the
     * first id that resolves; an id matching no area is passed over, so a dangling first id falls
     * through to the next one. It returns null if nothing matches.
     */
    private DungeonAreaDefinition firstValidFlowArea(DungeonDefinition definition) {
        for (String areaId : definition.flowAreaIds()) {
            if (areaId == null || areaId.isBlank()) {
                continue;
            }
            for (DungeonAreaDefinition area : definition.areas()) {
                if (areaId.equals(area.id())) {
                    return area;
                }
            }
        }
        return null;
    }

    private void fillBackground() {
        // One template with an empty name and no lore is built. Each slot receives method_7972 of
        // it rather than the template itself.
        class_1799 filler = this.namedItem(class_1802.field_8871, class_2561.method_43473(), List.of());
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            this.container.method_5447(slot, filler.method_7972());
        }
    }

    private class_1799 namedItem(class_1792 item, class_2561 name, List<class_2561> lore) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, name);
        // The lore component is attached only for non-empty lore, so the filler carries just its
        // name.
        if (!lore.isEmpty()) {
            stack.method_57379(class_9334.field_49632, new class_9290(lore));
        }
        return stack;
    }

    private void addChestSlots() {
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < 9; column++) {
                // The grid lies on an 18-pixel pitch starting at x 8, y 18. The method_7674
                // override returns false for every grid slot.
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
        // Here 18 + 6 * 18 + 14 = 140. The three main rows use inventory indices 9–35 at y
        // 140–176, and the hotbar uses indices 0–8 at y 198 (140 + 58).
        int topInventoryY = 18 + ROWS * 18 + 14;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.method_7621(new class_1735(inventory, column + row * 9 + 9, 8 + column * 18, topInventoryY + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.method_7621(new class_1735(inventory, column, 8 + column * 18, topInventoryY + 58));
        }
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        // Only class_3222 players trigger callbacks. Any other player's click does nothing at all.
        if (!(player instanceof class_3222)) {
            return;
        }

        // Uses the same formula as buildContents, so the arrows' live/grey state matches what they
        // do.
        int maxPage = Math.max(0, (this.definitions.size() - 1) / PAGE_SIZE);
        if (slotId >= 0 && slotId < PAGE_SIZE) {
            int definitionIndex = this.page * PAGE_SIZE + slotId;
            // A filler slot past the last definition does nothing, but it still returns early and
            // never reaches the control checks.
            if (definitionIndex < this.definitions.size()) {
                this.playCloseSound = false;
                // The click type is checked first, so a field_7794 click deletes whichever button
                // was used. Otherwise button 1 validates, and any other button edits.
                if (clickType == class_1713.field_7794) {
                    this.deleteAction.accept(this.definitions.get(definitionIndex).id());
                } else if (button == 1) {
                    this.validateAction.accept(this.definitions.get(definitionIndex).id());
                } else {
                    this.editAction.accept(this.definitions.get(definitionIndex).id());
                }
            }
            return;
        }

        // At the first or last page the arrow falls through every check, so the click is ignored
        // and the close sound stays enabled.
        if (slotId == PREVIOUS_SLOT && this.page > 0) {
            this.playCloseSound = false;
            this.openPageAction.accept(this.page - 1);
            return;
        }
        if (slotId == NEXT_SLOT && this.page < maxPage) {
            this.playCloseSound = false;
            this.openPageAction.accept(this.page + 1);
            return;
        }
        // The create slot fires on any button or click type, with no page condition.
        if (slotId == CREATE_SLOT) {
            this.playCloseSound = false;
            this.createAction.run();
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // Returns the empty stack field_8037 for every index.
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Returns true for every player.
        return true;
    }

    @Override
    public void method_7595(class_1657 player) {
        // After the superclass call the container receives method_5432 for the player. The sound
        // plays only if no callback fired and the player is a class_3222, at the position from
        // method_24515 with arguments 0.7f and 0.85f.
        super.method_7595(player);
        this.container.method_5432(player);
        if (this.playCloseSound && player instanceof class_3222 serverPlayer) {
            serverPlayer.method_51469().method_8396(
                    null,
                    serverPlayer.method_24515(),
                    class_3417.field_15015.comp_349(),
                    class_3419.field_15248,
                    0.7f,
                    0.85f
            );
        }
    }

    /**
     * Each status bundles an icon, a colour for the entry name and first lore line, and a
     * translation key. The precedence comes from the order of checks in statusFor, not from the
     * order of declaration.
     */
    private enum DungeonStatus {
        DRAFT(class_1802.field_8895, class_124.field_1080, "manage_menu.status.draft"),
        ERROR(class_1802.field_8077, class_124.field_1061, "manage_menu.status.error"),
        WARNING(class_1802.field_8557, class_124.field_1054, "manage_menu.status.warning"),
        VALID(class_1802.field_8687, class_124.field_1060, "manage_menu.status.valid");

        private final class_1792 icon;
        private final class_124 color;
        private final String labelKey;

        DungeonStatus(class_1792 icon, class_124 color, String labelKey) {
            this.icon = icon;
            this.color = color;
            this.labelKey = labelKey;
        }

        private class_2561 label() {
            return ModTexts.tr(this.labelKey);
        }
    }
}
