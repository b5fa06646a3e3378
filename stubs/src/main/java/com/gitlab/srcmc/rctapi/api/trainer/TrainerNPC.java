// Stand-in for the RCT trainer API's TrainerNPC, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.trainer;

import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.util.Text;
import net.minecraft.class_1309;

public class TrainerNPC extends Trainer {
    public TrainerNPC(Text a0, Pokemon[] a1, TrainerBag a2, BattleAI a3, class_1309 a4) {}
}
