// Stand-in for Cobblemon's PokemonItem, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/** The item that shows a Pokemon (registered as cobblemon:pokemon_model). */
public final class PokemonItem extends class_1792 {
    private static final PokemonItem ITEM = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("cobblemon", "pokemon_model"), new PokemonItem());

    private PokemonItem() {
        super(new class_1792.class_1793());
    }

    /** A stack named after the properties' species; throws when they name no species. */
    public static class_1799 from(PokemonProperties properties) {
        String name = properties.create().getSpecies().getName();
        class_1799 stack = new class_1799(ITEM);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(name));
        return stack;
    }
}
