/*
 * Shows a chest menu listing up to six Pokémon from the given list, each as an item named after
 * its species with its level in the lore. Clicking one passes that entry's list index to
 * selectAction, and the back slot runs backAction. An empty list puts a marker item in the centre
 * slot. As in other menus here, the icons cannot be taken and the player's inventory is shown but
 * not handled.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import jp.fenvinia.cobblemondungeon.ModTexts;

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
import net.minecraft.class_3917;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

final class DungeonBossPokemonSelectionMenu extends class_1703 {
    private static final int CONTAINER_SIZE = 27;
    /**
     * List entry i goes to PARTY_SLOTS[i], covering row 1 columns 1 to 3 and 5 to 7 and leaving
     * slot 13 free. Entries beyond the sixth are neither shown nor selectable.
     */
    private static final int[] PARTY_SLOTS = {10, 11, 12, 14, 15, 16};
    private static final int BACK_SLOT = 22;

    private final class_1263 container = new class_1277(CONTAINER_SIZE);
    private final List<Pokemon> pokemon;
    private final IntConsumer selectAction;
    private final Runnable backAction;
    private boolean playCloseSound = true;

    DungeonBossPokemonSelectionMenu(
            int containerId,
            class_1661 inventory,
            List<Pokemon> pokemon,
            IntConsumer selectAction,
            Runnable backAction
    ) {
        super(class_3917.field_17326, containerId);
        this.pokemon = pokemon;
        this.selectAction = selectAction;
        this.backAction = backAction;
        buildContents();
        addSlots(inventory);
    }

    private void buildContents() {
        // namedItem changes the stack it is given, so the filler is built from a new stack and
        // each slot receives a method_7972 copy of it.
        class_1799 filler = namedItem(new class_1799(class_1802.field_8871), class_2561.method_43473(), List.of());
        for (int slot = 0; slot < CONTAINER_SIZE; slot++) {
            container.method_5447(slot, filler.method_7972());
        }

        for (int index = 0; index < Math.min(pokemon.size(), PARTY_SLOTS.length); index++) {
            Pokemon entry = pokemon.get(index);
            class_1799 stack;
            // The species identifier is parsed as a property string to build the icon; if parsing
            // or item creation throws, a plain field_8407 stack is shown instead.
            try {
                stack = PokemonItem.from(PokemonProperties.Companion.parse(entry.getSpecies().getResourceIdentifier().toString()));
            } catch (Exception ignored) {
                stack = new class_1799(class_1802.field_8407);
            }
            List<class_2561> lore = new ArrayList<>();
            // The level line reads like "Lv.25" and is a literal string, not a translated text.
            lore.add(class_2561.method_43470("Lv." + entry.getLevel()).method_27692(class_124.field_1080));
            lore.add(ModTexts.tr("boss_pokemon_selection.select_hint").method_27692(class_124.field_1054));
            container.method_5447(PARTY_SLOTS[index], namedItem(
                    stack,
                    class_2561.method_43470(entry.getSpecies().getName()).method_27695(class_124.field_1075, class_124.field_1067),
                    lore
            ));
        }

        // Slot 13 is one of the slots PARTY_SLOTS skips, so the empty marker never covers a
        // Pokémon icon.
        if (pokemon.isEmpty()) {
            container.method_5447(13, namedItem(new class_1799(class_1802.field_8077), ModTexts.tr("party.empty").method_27692(class_124.field_1061), List.of()));
        }
        container.method_5447(BACK_SLOT, namedItem(new class_1799(class_1802.field_8107), ModTexts.tr("menu.back").method_27692(class_124.field_1054), List.of()));
    }

    /**
     * Sets the name and, when lines are given, the lore on the stack passed in and returns that
     * same stack.
     */
    private class_1799 namedItem(class_1799 stack, class_2561 name, List<class_2561> lines) {
        stack.method_57379(class_9334.field_49631, name);
        if (!lines.isEmpty()) {
            stack.method_57379(class_9334.field_49632, new class_9290(lines));
        }
        return stack;
    }

    private void addSlots(class_1661 inventory) {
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
        // Uses the same bound as buildContents, so only slots showing a Pokémon respond. Clicking
        // slot 14 passes index 3.
        for (int index = 0; index < Math.min(pokemon.size(), PARTY_SLOTS.length); index++) {
            if (slotId == PARTY_SLOTS[index]) {
                playCloseSound = false;
                selectAction.accept(index);
                return;
            }
        }
        if (slotId == BACK_SLOT) {
            playCloseSound = false;
            backAction.run();
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        return class_1799.field_8037;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }
}
