/*
 * Shows a dungeon definition's trainer parties in a six-row chest menu and passes the user's
 * clicks to callbacks supplied by the caller. The mob, miniboss and boss pools are flattened in
 * that order into one list, and each page shows six parties, one per row. Columns 0 to 6 of a row
 * hold the party label and up to six Pokémon, while columns 7 and 8 hold the add, info, back and
 * paging controls. The menu never edits the definition itself. A handled click clears
 * playCloseSound and then runs the matching callback, so the close sound plays only when the menu
 * is closed without an action.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.item.PokemonItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import jp.fenvinia.cobblemondungeon.ModTexts;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPartyDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonTrainerPoolType;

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

/**
 * The container is display-only: the click override never calls super, so the only effect a click
 * can have is to run one of the callbacks.
 */
final class DungeonPartyPoolEditorMenu extends class_1703 {
    private static final int ROWS = 6;
    /**
     * There are 54 chest slots, numbered row * 9 + column, and they come before the 36 player
     * inventory slots in the menu's slot order.
     */
    private static final int CONTAINER_SIZE = 9 * ROWS;
    private static final int PARTY_ROWS = 6;
    private static final int PARTY_LABEL_COLUMN = 0;
    /**
     * Rows use columns 1 through 6 for Pokémon (1 + 6 = 7), so they never reach the control slots,
     * which all sit in columns 7 and 8.
     */
    private static final int FIRST_POKEMON_COLUMN = 1;
    private static final int POKEMON_COLUMNS = 6;
    /**
     * Slots 7 and 8 are row 0, columns 7 and 8. Slots 16 and 17 are row 1, and 35 is row 3, column
     * 8.
     */
    private static final int ADD_MOB_SLOT = 7;
    private static final int ADD_MINIBOSS_SLOT = 8;
    private static final int ADD_BOSS_SLOT = 16;
    private static final int INFO_SLOT = 17;
    private static final int BACK_SLOT = 35;
    /**
     * Slots 52 and 53 are the last two slots of row 5.
     */
    private static final int PREVIOUS_SLOT = 52;
    private static final int NEXT_SLOT = 53;

    private final class_1263 container = new class_1277(CONTAINER_SIZE);
    private final class_3222 player;
    private final DungeonDefinition definition;
    /**
     * This list is built once in the constructor from the definition given, so it goes out of date
     * if the pools change while the menu is open.
     */
    private final List<PartyEntryView> parties;
    /**
     * The page number is only clamped to at least zero. A page beyond the last one renders no
     * party rows, and clicks on its rows find no party.
     */
    private final int page;
    private final Consumer<DungeonTrainerPoolType> addCurrentPartyAction;
    private final BiConsumer<DungeonTrainerPoolType, String> removePartyAction;
    private final BossPokemonSettingsAction bossPokemonSettingsAction;
    private final Runnable backAction;
    private final IntConsumer openPageAction;
    /**
     * Every handled click sets this to false before its callback runs.
     */
    private boolean playCloseSound = true;

    DungeonPartyPoolEditorMenu(
        int syncId,
        class_1661 inventory,
        DungeonDefinition definition,
        int page,
        Consumer<DungeonTrainerPoolType> addCurrentPartyAction,
        BiConsumer<DungeonTrainerPoolType, String> removePartyAction,
        BossPokemonSettingsAction bossPokemonSettingsAction,
        Runnable backAction,
        IntConsumer openPageAction
    ) {
        super(class_3917.field_17327, syncId);
        // The cast requires the inventory's owner to be a class_3222.
        this.player = (class_3222) inventory.field_7546;
        this.definition = definition;
        // The parties must exist before buildContents, because it pages through them, and the
        // contents must be filled before the slots that show them are added.
        this.parties = buildParties(definition);
        this.page = Math.max(0, page);
        this.addCurrentPartyAction = addCurrentPartyAction;
        this.removePartyAction = removePartyAction;
        this.bossPokemonSettingsAction = bossPokemonSettingsAction;
        this.backAction = backAction;
        this.openPageAction = openPageAction;

        buildContents();
        addChestSlots();
        addPlayerInventory(inventory);
    }

    /**
     * The list keeps the order mob, miniboss, boss, and within each pool it keeps the pool's own
     * order. Page rows and click lookups both index into this one list.
     */
    private List<PartyEntryView> buildParties(DungeonDefinition definition) {
        List<PartyEntryView> result = new ArrayList<>();
        appendParties(result, DungeonTrainerPoolType.MOB, definition.mobTrainerPool());
        appendParties(result, DungeonTrainerPoolType.MINIBOSS, definition.minibossTrainerPool());
        appendParties(result, DungeonTrainerPoolType.BOSS, definition.bossTrainerPool());
        return result;
    }

    private void appendParties(List<PartyEntryView> result, DungeonTrainerPoolType type, List<DungeonTrainerPartyDefinition> pool) {
        for (DungeonTrainerPartyDefinition party : pool) {
            result.add(new PartyEntryView(type, party));
        }
    }

    /**
     * The background fill comes first, so any slot that no party row or control writes to keeps
     * the blank filler.
     */
    private void buildContents() {
        fillBackground();

        // On page 2, for example, the rows cover list indices 12 to 17, and fewer if the list ends
        // sooner.
        int start = page * PARTY_ROWS;
        int end = Math.min(parties.size(), start + PARTY_ROWS);
        for (int index = start; index < end; index++) {
            int row = index - start;
            renderPartyRow(row, parties.get(index));
        }

        // This relies on integer division. With 13 parties, (13 - 1) / 6 = 2, so there are pages 0
        // to 2 and the display shows page x of 3. With no parties, -1 / 6 truncates to 0, which
        // still gives one page.
        int maxPage = Math.max(0, (parties.size() - 1) / PARTY_ROWS);

        container.method_5447(ADD_MOB_SLOT, addItem(
            class_1802.field_8839,
            ModTexts.tr("party_pool.add.mob"),
            DungeonTrainerPoolType.MOB,
            definition.mobTrainerPool().size()
        ));
        container.method_5447(ADD_MINIBOSS_SLOT, addItem(
            class_1802.field_8771,
            ModTexts.tr("party_pool.add.miniboss"),
            DungeonTrainerPoolType.MINIBOSS,
            definition.minibossTrainerPool().size()
        ));
        container.method_5447(ADD_BOSS_SLOT, addItem(
            class_1802.field_8197,
            ModTexts.tr("party_pool.add.boss"),
            DungeonTrainerPoolType.BOSS,
            definition.bossTrainerPool().size()
        ));
        container.method_5447(INFO_SLOT, namedItem(
            class_1802.field_8529,
            ModTexts.tr("party_pool.info.title", definition.id()).method_27695(class_124.field_1075, class_124.field_1067),
            List.of(
                ModTexts.tr("party_pool.info.parties",
                    definition.mobTrainerPool().size(),
                    definition.minibossTrainerPool().size(),
                    definition.bossTrainerPool().size()
                ).method_27692(class_124.field_1080),
                ModTexts.tr("party_pool.info.page", page + 1, maxPage + 1).method_27692(class_124.field_1063),
                ModTexts.tr("party_pool.info.rows").method_27692(class_124.field_1054)
            )
        ));
        container.method_5447(BACK_SLOT, namedItem(
            class_1802.field_8107,
            ModTexts.tr("edit.back_global").method_27692(class_124.field_1054),
            List.of(ModTexts.tr("edit.back_global.desc").method_27692(class_124.field_1080))
        ));
        // The paging buttons are always drawn. Their colour only signals whether a move is
        // possible, and the click handler checks the same bounds again.
        container.method_5447(PREVIOUS_SLOT, namedItem(
            class_1802.field_8107,
            ModTexts.tr("menu.previous").method_27692(page > 0 ? class_124.field_1054 : class_124.field_1063),
            List.of(ModTexts.tr("party_pool.info.page", page + 1, maxPage + 1).method_27692(class_124.field_1080))
        ));
        container.method_5447(NEXT_SLOT, namedItem(
            class_1802.field_8107,
            ModTexts.tr("menu.next").method_27692(page < maxPage ? class_124.field_1054 : class_124.field_1063),
            List.of(ModTexts.tr("party_pool.info.page", page + 1, maxPage + 1).method_27692(class_124.field_1080))
        ));
    }

    /**
     * The label goes in column 0. An empty party gets a single marker item in column 1 instead of
     * Pokémon, and a party with more than six Pokémon shows only its first six.
     */
    private void renderPartyRow(int row, PartyEntryView view) {
        DungeonTrainerPartyDefinition party = view.party();
        container.method_5447(row * 9 + PARTY_LABEL_COLUMN, partyLabelItem(view));
        if (party.party().isEmpty()) {
            container.method_5447(row * 9 + FIRST_POKEMON_COLUMN, namedItem(
                class_1802.field_8077,
                ModTexts.tr("party_pool.entry.empty").method_27692(class_124.field_1061),
                List.of(
                    ModTexts.tr("party_pool.entry.pool", poolLabel(view.type())).method_27692(class_124.field_1080),
                    ModTexts.tr("party_pool.entry.display", party.displayName()).method_27692(class_124.field_1080),
                    ModTexts.tr("party_pool.entry.empty").method_27692(class_124.field_1061)
                )
            ));
            return;
        }

        int count = Math.min(POKEMON_COLUMNS, party.party().size());
        for (int index = 0; index < count; index++) {
            // For example, row 2 with Pokémon index 3 lands in slot 2 * 9 + 1 + 3 = 22.
            int slot = row * 9 + FIRST_POKEMON_COLUMN + index;
            container.method_5447(slot, pokemonItem(view, party.party().get(index), index + 1));
        }
    }

    private class_1799 partyLabelItem(PartyEntryView view) {
        DungeonTrainerPartyDefinition party = view.party();
        return namedItem(
            iconFor(view.type()),
            class_2561.method_43470(party.id()).method_27695(colorFor(view.type()), class_124.field_1067),
            List.of(
                ModTexts.tr("party_pool.entry.pool", poolLabel(view.type())).method_27692(class_124.field_1080),
                ModTexts.tr("party_pool.entry.display", party.displayName()).method_27692(class_124.field_1080),
                ModTexts.tr("party_pool.entry.pokemon_count", party.party().size()).method_27692(class_124.field_1063),
                ModTexts.tr("party_pool.entry.delete_hint").method_27692(class_124.field_1061)
            )
        );
    }

    /**
     * partyIndex is 1-based and used only for the position line. Lore lines for ability, nature,
     * held item and moves are added only when present: ability, nature and held item are skipped
     * when null or blank, and moves are skipped when the list is empty.
     */
    private class_1799 pokemonItem(PartyEntryView view, DungeonPokemonDefinition pokemon, int partyIndex) {
        DungeonTrainerPartyDefinition party = view.party();
        List<class_2561> lore = new ArrayList<>();
        lore.add(ModTexts.tr("party_pool.entry.pool", poolLabel(view.type())).method_27692(class_124.field_1080));
        lore.add(ModTexts.tr("party_pool.entry.party", party.id()).method_27692(class_124.field_1080));
        lore.add(ModTexts.tr("party_pool.entry.display", party.displayName()).method_27692(class_124.field_1080));
        lore.add(ModTexts.tr("party_pool.entry.position", partyIndex, party.party().size()).method_27692(class_124.field_1063));
        // Only boss entries show their HP bar count and boost stage, along with the click hint,
        // because the click handler only cycles these values for the boss pool.
        if (view.type() == DungeonTrainerPoolType.BOSS) {
            lore.add(class_2561.method_43470("Boss HP: " + pokemon.bossHpPhases() + " bars")
                .method_27692(pokemon.bossHpPhases() > 1 ? class_124.field_1075 : class_124.field_1063));
            lore.add(class_2561.method_43470("Boss Boost: " + (pokemon.bossStatBoostStage() == 0 ? "None" : "+" + pokemon.bossStatBoostStage()))
                .method_27692(pokemon.bossStatBoostStage() > 0 ? class_124.field_1065 : class_124.field_1063));
            lore.add(class_2561.method_43470("Left: HP bars / Right: Boost")
                .method_27692(class_124.field_1054));
        }
        if (pokemon.ability() != null && !pokemon.ability().isBlank()) {
            lore.add(ModTexts.tr("party_pool.entry.ability", cobblemonText("ability", pokemon.ability())).method_27692(class_124.field_1062));
        }
        if (pokemon.nature() != null && !pokemon.nature().isBlank()) {
            lore.add(ModTexts.tr("party_pool.entry.nature", cobblemonText("nature", pokemon.nature())).method_27692(class_124.field_1062));
        }
        if (pokemon.heldItem() != null && !pokemon.heldItem().isBlank()) {
            lore.add(ModTexts.tr("party_pool.entry.held_item", pokemon.heldItem()).method_27692(class_124.field_1062));
        }
        if (!pokemon.moves().isEmpty()) {
            lore.add(ModTexts.tr("party_pool.entry.moves", moveList(pokemon.moves())).method_27692(class_124.field_1062));
        }
        // The species-and-level name is written onto the model stack, replacing whatever name the
        // model item came with.
        class_1799 stack = pokemonModelItem(pokemon);
        stack.method_57379(
            class_9334.field_49631,
            class_2561.method_43470(pokemon.species() + " Lv." + pokemon.level()).method_27692(colorFor(view.type()))
        );
        stack.method_57379(class_9334.field_49632, new class_9290(lore));
        return stack;
    }

    /**
     * The species string is parsed as Pokémon properties. If parsing or item creation throws any
     * exception, a fixed plain item is used instead, so a bad species string cannot stop the menu
     * from being built.
     */
    private class_1799 pokemonModelItem(DungeonPokemonDefinition definition) {
        try {
            return PokemonItem.from(PokemonProperties.Companion.parse(definition.species()));
        } catch (Exception ignored) {
            return new class_1799(class_1802.field_8407);
        }
    }

    /**
     * The key has the form cobblemon.<category>.<normalised id>. For a move given as
     * "Thunder_Punch", the key is cobblemon.move.thunderpunch.
     */
    private class_2561 cobblemonText(String category, String id) {
        return class_2561.method_43471("cobblemon." + category + "." + translationId(id));
    }

    /**
     * The names are joined with ", ", with no separator before the first one. An empty list gives
     * an empty component.
     */
    private class_2561 moveList(List<String> moves) {
        class_5250 result = class_2561.method_43473();
        for (int index = 0; index < moves.size(); index++) {
            if (index > 0) {
                result.method_10852(class_2561.method_43470(", "));
            }
            result.method_10852(cobblemonText("move", moves.get(index)));
        }
        return result;
    }

    /**
     * The id is lowercased and trimmed, any namespace prefix before ':' is dropped, and
     * underscores, hyphens and spaces are removed. "Mod:Thunder-Punch" becomes "thunderpunch", and
     * null becomes "". The prefix is kept when nothing follows the colon, so "foo:" stays "foo:".
     */
    private String translationId(String id) {
        String value = id == null ? "" : id.toLowerCase(Locale.ROOT).trim();
        int namespaceIndex = value.indexOf(':');
        if (namespaceIndex >= 0 && namespaceIndex + 1 < value.length()) {
            value = value.substring(namespaceIndex + 1);
        }
        return value.replace("_", "").replace("-", "").replace(" ", "");
    }

    /**
     * currentCount is the pool's size when the menu was built, shown so the user knows how many
     * parties it holds before adding another.
     */
    private class_1799 addItem(class_1792 item, class_2561 name, DungeonTrainerPoolType type, int currentCount) {
        return namedItem(
            item,
            name.method_27661().method_27695(colorFor(type), class_124.field_1067),
            List.of(
                ModTexts.tr("party_pool.add.desc").method_27692(class_124.field_1080),
                ModTexts.tr("party_pool.add.count", currentCount).method_27692(class_124.field_1063),
                ModTexts.tr("party_pool.add.auto_id").method_27692(class_124.field_1054)
            )
        );
    }

    /**
     * The switch covers all three pool types, and this mapping is shared by labels and Pokémon
     * names so each pool has a consistent icon and colour.
     */
    private class_1792 iconFor(DungeonTrainerPoolType type) {
        return switch (type) {
            case MOB -> class_1802.field_8407;
            case MINIBOSS -> class_1802.field_8695;
            case BOSS -> class_1802.field_8137;
        };
    }

    private class_124 colorFor(DungeonTrainerPoolType type) {
        return switch (type) {
            case MOB -> class_124.field_1060;
            case MINIBOSS -> class_124.field_1065;
            case BOSS -> class_124.field_1061;
        };
    }

    private class_2561 poolLabel(DungeonTrainerPoolType type) {
        return switch (type) {
            case MOB -> ModTexts.tr("party_pool.type.mob");
            case MINIBOSS -> ModTexts.tr("party_pool.type.miniboss");
            case BOSS -> ModTexts.tr("party_pool.type.boss");
        };
    }

    private void fillBackground() {
        // The filler has an empty name and no lore, and each slot receives a stack produced from
        // it by method_7972.
        class_1799 filler = namedItem(class_1802.field_8871, class_2561.method_43473(), List.of());
        for (int index = 0; index < CONTAINER_SIZE; index++) {
            container.method_5447(index, filler.method_7972());
        }
    }

    /**
     * The lore component is left unset when the list is empty, so the filler carries a name but no
     * lore.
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
                // The x and y values are pixel positions on an 18-pixel grid. The override returns
                // false for every player, and clicks are handled entirely by method_7593.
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
     * The three main inventory rows use inventory indices 9 to 35 and the hotbar uses 0 to 8.
     * These become menu slots 54 to 89, after the 54 chest slots.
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

    @Override
    public void method_7593(int slotId, int button, class_1713 actionType, class_1657 actor) {
        // Clicks whose actor is not a class_3222 are ignored.
        if (!(actor instanceof class_3222)) {
            return;
        }

        if (slotId == ADD_MOB_SLOT) {
            playCloseSound = false;
            addCurrentPartyAction.accept(DungeonTrainerPoolType.MOB);
            return;
        }
        if (slotId == ADD_MINIBOSS_SLOT) {
            playCloseSound = false;
            addCurrentPartyAction.accept(DungeonTrainerPoolType.MINIBOSS);
            return;
        }
        if (slotId == ADD_BOSS_SLOT) {
            playCloseSound = false;
            addCurrentPartyAction.accept(DungeonTrainerPoolType.BOSS);
            return;
        }
        if (slotId == BACK_SLOT) {
            playCloseSound = false;
            backAction.run();
            return;
        }

        // This has to be computed the same way as in buildContents, so that the clickable paging
        // range matches what the buttons show. A paging click outside that range falls through to
        // the lookups below, and those return null for columns 7 and 8.
        int maxPage = Math.max(0, (parties.size() - 1) / PARTY_ROWS);
        if (slotId == PREVIOUS_SLOT && page > 0) {
            playCloseSound = false;
            openPageAction.accept(page - 1);
            return;
        }
        if (slotId == NEXT_SLOT && page < maxPage) {
            playCloseSound = false;
            openPageAction.accept(page + 1);
            return;
        }

        PartyEntryView partySelection = partySelection(slotId);
        // Removal needs both a label slot and the one action type tested here. Any other click on
        // a label does nothing.
        if (partySelection != null && actionType == class_1713.field_7794) {
            playCloseSound = false;
            removePartyAction.accept(partySelection.type(), partySelection.party().id());
            return;
        }

        PokemonSlotSelection pokemonSelection = pokemonSelection(slotId);
        // The lookup succeeds for any pool, but only boss Pokémon react to clicks. Clicks on mob
        // or miniboss Pokémon change nothing.
        if (pokemonSelection != null && pokemonSelection.view().type() == DungeonTrainerPoolType.BOSS) {
            DungeonPokemonDefinition pokemon = pokemonSelection.view().party().party().get(pokemonSelection.pokemonIndex());
            int hpPhases = pokemon.bossHpPhases();
            int boostStage = pokemon.bossStatBoostStage();
            // Right click cycles the stat boost, any other click cycles the HP bar count
            if (button == 1) {
                // The boost cycles from 0 to 6 and wraps: 2 becomes 3, and 6 becomes 0.
                boostStage = boostStage >= 6 ? 0 : boostStage + 1;
            } else {
                // The HP bar count cycles from 1 to 10: 3 becomes 4, 10 wraps to 1, and a stored 0
                // becomes 1.
                hpPhases = hpPhases >= 10 ? 1 : hpPhases + 1;
            }
            playCloseSound = false;
            // The callback receives the new values, not the old ones, so it decides whether to
            // store them.
            bossPokemonSettingsAction.accept(pokemonSelection.view().type(), pokemonSelection.view().party().id(), pokemonSelection.pokemonIndex(), hpPhases, boostStage);
        }
    }

    /**
     * A slotId from the player's inventory (54 and up) gives a row of 6 or more, and a negative
     * slotId gives a negative row, so both return null. The party index is worked out the same way
     * as in buildContents: page * 6 + row.
     */
    private PartyEntryView partySelection(int slotId) {
        int row = slotId / 9;
        int column = slotId % 9;
        if (row < 0 || row >= PARTY_ROWS || column != PARTY_LABEL_COLUMN) {
            return null;
        }
        int partyIndex = page * PARTY_ROWS + row;
        if (partyIndex < 0 || partyIndex >= parties.size()) {
            return null;
        }
        return parties.get(partyIndex);
    }

    /**
     * This is the same row mapping as partySelection, with column 1 mapped to Pokémon index 0.
     * Null means the slot is outside the grid, the row has no party, or the column is past the end
     * of that party.
     */
    private PokemonSlotSelection pokemonSelection(int slotId) {
        int row = slotId / 9;
        int column = slotId % 9;
        if (row < 0 || row >= PARTY_ROWS || column < FIRST_POKEMON_COLUMN || column >= FIRST_POKEMON_COLUMN + POKEMON_COLUMNS) {
            return null;
        }
        int partyIndex = page * PARTY_ROWS + row;
        if (partyIndex < 0 || partyIndex >= parties.size()) {
            return null;
        }
        PartyEntryView view = parties.get(partyIndex);
        int pokemonIndex = column - FIRST_POKEMON_COLUMN;
        // An empty party's marker in column 1 gets rejected here, because index 0 is not below a
        // size of 0.
        if (pokemonIndex < 0 || pokemonIndex >= view.party().party().size()) {
            return null;
        }
        return new PokemonSlotSelection(view, pokemonIndex);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // For any index, this returns the empty stack constant without touching any slot.
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // This answers true for every player.
        return true;
    }

    /**
     * super runs first, then the container's method_5432 is called. The sound plays only if no
     * handled click cleared the flag and the closing player is a class_3222.
     */
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        this.container.method_5432(player);
        if (playCloseSound && player instanceof class_3222 serverPlayer) {
            serverPlayer.method_51469().method_8396(null, serverPlayer.method_24515(), class_3417.field_15015.comp_349(), class_3419.field_15248, 0.7F, 0.85F);
        }
    }

    /**
     * Pairs a party with the pool it came from, because the remove and boss-settings callbacks
     * need both the pool type and the party id.
     */
    private record PartyEntryView(DungeonTrainerPoolType type, DungeonTrainerPartyDefinition party) {
    }

    /**
     * pokemonIndex is 0-based into the party's Pokémon list, and pokemonSelection has already
     * checked that it is in range.
     */
    private record PokemonSlotSelection(PartyEntryView view, int pokemonIndex) {
    }

    /**
     * Receives the pool type, party id, 0-based Pokémon index and the already cycled HP bar count
     * and boost stage for a single boss Pokémon.
     */
    @FunctionalInterface
    interface BossPokemonSettingsAction {
        void accept(DungeonTrainerPoolType type, String partyId, int pokemonIndex, int hpPhases, int boostStage);
    }
}
