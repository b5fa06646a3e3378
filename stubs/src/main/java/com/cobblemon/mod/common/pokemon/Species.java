// Stand-in for Cobblemon's Species, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.pokemon;

import java.util.Locale;
import net.minecraft.class_2960;

/** Any species name is accepted: no species data is kept, only the name. */
public class Species {
    private final class_2960 id;

    /** Made by PokemonProperties from a name such as "pikachu" or "cobblemon:pikachu". */
    public Species(String name) {
        String id = name.trim().toLowerCase(Locale.ROOT);
        int colon = id.indexOf(':');
        this.id = colon < 0 ? class_2960.method_60655("cobblemon", id) : class_2960.method_60655(id.substring(0, colon), id.substring(colon + 1));
    }

    /** The display name: the id's path with a capital first letter, e.g. Pikachu. */
    public String getName() {
        String path = this.id.method_12832();
        return path.isEmpty() ? path : Character.toUpperCase(path.charAt(0)) + path.substring(1);
    }

    /** cobblemon:NAME unless the name carried its own namespace. */
    public class_2960 getResourceIdentifier() {
        return this.id;
    }

    @Override
    public String toString() {
        return getName();
    }
}
