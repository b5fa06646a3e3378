// Stand-in for Cobblemon's BattleRegistry, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import net.minecraft.class_3222;

public final class BattleRegistry {
    public static PokemonBattle getBattleByParticipatingPlayer(class_3222 a0) { return null; }
}
