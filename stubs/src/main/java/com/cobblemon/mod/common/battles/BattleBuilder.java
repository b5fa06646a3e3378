// Stand-in for Cobblemon's BattleBuilder, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.class_3222;

public final class BattleBuilder {
    public static BattleBuilder INSTANCE;
    public BattleStartResult pve(class_3222 a0, PokemonEntity a1) { return null; }
}
