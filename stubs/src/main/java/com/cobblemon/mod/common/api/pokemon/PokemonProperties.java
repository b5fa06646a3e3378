// Stand-in for Cobblemon's PokemonProperties, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Properties parsed from a line such as
 * {@code pikachu level=20 moves=thunderbolt,quickattack ability=static nature=timid
 * ivs=31,31,31,31,31,31 evs=0,0,0,0,0,252 helditem=minecraft:apple}. The first bare word (or
 * species=) is the species; IVs and EVs list HP, Attack, Defence, Sp. Atk, Sp. Def and Speed.
 * Unknown keys and unreadable values are ignored.
 */
public class PokemonProperties {
    public static final PokemonProperties.Companion Companion = new Companion();

    private String species;
    private Integer level;
    private String ability;
    private String nature;
    private List<String> moves;
    private int[] ivs;
    private int[] evs;
    private String heldItem;

    /** A new Pokemon with these properties at full health; throws when no species was given. */
    public Pokemon create() {
        if (this.species == null) {
            throw new IllegalArgumentException("No species given");
        }
        Pokemon pokemon = new Pokemon(new Species(this.species));
        if (this.ivs != null) {
            for (Stats stat : Stats.values()) {
                pokemon.setIV(stat, this.ivs[stat.ordinal()]);
            }
        }
        if (this.evs != null) {
            for (Stats stat : Stats.values()) {
                pokemon.setEV(stat, this.evs[stat.ordinal()]);
            }
        }
        if (this.level != null) {
            pokemon.setLevel(this.level);
        }
        if (this.ability != null) {
            pokemon.setAbility$common(Abilities.getOrDummy(this.ability).create(true, null));
        }
        Nature nature = this.nature == null ? null : Natures.getNature(this.nature);
        if (nature != null) {
            pokemon.setNature(nature);
        }
        if (this.moves != null) {
            int slot = 0;
            for (String move : this.moves) {
                pokemon.getMoveSet().setMove(slot++, Moves.getByNameOrDummy(move).create());
            }
        }
        if (this.heldItem != null) {
            class_1792 item = class_7923.field_41178.method_17966(class_2960.method_60654(this.heldItem)).orElse(null);
            if (item != null) {
                pokemon.setHeldItem$common(new class_1799(item));
            }
        }
        pokemon.setCurrentHealth(pokemon.getMaxHealth());
        return pokemon;
    }

    public static final class Companion {
        private Companion() {}

        public PokemonProperties parse(String text) {
            PokemonProperties properties = new PokemonProperties();
            for (String token : text.trim().split("\\s+")) {
                int equals = token.indexOf('=');
                if (equals < 0) {
                    // Any first bare word becomes the species, known or not, whereas real
                    // Cobblemon also reads bare flags such as shiny.
                    if (properties.species == null && !token.isEmpty()) {
                        properties.species = token;
                    }
                    continue;
                }
                String key = token.substring(0, equals).toLowerCase(Locale.ROOT);
                String value = token.substring(equals + 1);
                switch (key) {
                    case "species" -> properties.species = value;
                    case "level", "lvl" -> properties.level = parseInt(value);
                    case "ability" -> properties.ability = value;
                    case "nature" -> properties.nature = value;
                    case "moves" -> properties.moves = splitList(value);
                    case "ivs" -> properties.ivs = parseStats(value);
                    case "evs" -> properties.evs = parseStats(value);
                    case "helditem", "held_item" -> properties.heldItem = value;
                    default -> { }
                }
            }
            return properties;
        }

        private static List<String> splitList(String value) {
            List<String> list = new ArrayList<>();
            for (String part : value.split(",")) {
                if (!part.isBlank() && list.size() < 4) {
                    list.add(part.trim());
                }
            }
            return list;
        }

        private static int[] parseStats(String value) {
            String[] parts = value.split(",");
            if (parts.length != 6) {
                return null;
            }
            int[] stats = new int[6];
            for (int index = 0; index < 6; index++) {
                Integer stat = parseInt(parts[index]);
                if (stat == null) {
                    return null;
                }
                stats[index] = stat;
            }
            return stats;
        }

        private static Integer parseInt(String value) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException exception) {
                return null;
            }
        }
    }
}
