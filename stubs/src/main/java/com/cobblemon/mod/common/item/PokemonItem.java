// Stand-in for Cobblemon's PokemonItem, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

public final class PokemonItem extends class_1792 {
    public PokemonItem() { super(new class_1792.class_1793()); }
    public static class_1799 from(PokemonProperties a0) { return null; }
}
