// The host console's party verbs: gives the player a Pokemon and prints the party.
package standin.host;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class HostParty {
    private HostParty() {}

    /**
     * {@code party add PROPERTIES}: parses the properties, creates the Pokemon and adds it to the
     * player's party. Returns {@code added SLOT: ...} or {@code cannot add: REASON}.
     */
    public static String add(class_3222 player, String properties) {
        Pokemon pokemon;
        try {
            pokemon = PokemonProperties.Companion.parse(properties).create();
        } catch (RuntimeException exception) {
            return "cannot add: " + exception.getMessage();
        }
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (!party.add(pokemon)) {
            return "cannot add: the party is full";
        }
        for (int slot = 0; slot < party.size(); slot++) {
            if (party.get(slot) == pokemon) {
                return "added " + slot + ": " + describe(pokemon);
            }
        }
        return "added " + describe(pokemon);
    }

    /** {@code party}: one line per filled slot, {@code SLOT: SPECIES lvN hp CUR/MAX [ability, nature, moves, item]}. */
    public static List<String> describe(class_3222 player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        List<String> lines = new ArrayList<>();
        for (int slot = 0; slot < party.size(); slot++) {
            Pokemon pokemon = party.get(slot);
            if (pokemon != null) {
                lines.add(slot + ": " + describe(pokemon));
            }
        }
        if (lines.isEmpty()) {
            lines.add("the party is empty");
        }
        return lines;
    }

    /** e.g. {@code Pikachu lv20 hp 55/55 [static, timid, thunderbolt/quickattack, minecraft:apple]}; "-" for no moves or item. */
    public static String describe(Pokemon pokemon) {
        List<String> moves = new ArrayList<>();
        for (Move move : pokemon.getMoveSet().getMoves()) {
            moves.add(move.getName());
        }
        class_1799 held = pokemon.getHeldItem$common();
        String item = held.method_7960() ? "-" : String.valueOf(class_7923.field_41178.method_10221(held.method_7909()));
        return pokemon.getSpecies().getName() + " lv" + pokemon.getLevel()
                + " hp " + pokemon.standin$currentHealth() + "/" + pokemon.getMaxHealth()
                + " [" + pokemon.getAbility().getName() + ", " + pokemon.getNature().getName().method_12832()
                + ", " + (moves.isEmpty() ? "-" : String.join("/", moves)) + ", " + item + "]";
    }
}
