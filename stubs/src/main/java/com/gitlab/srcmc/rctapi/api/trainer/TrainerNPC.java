// Stand-in for the RCT trainer API's TrainerNPC, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.trainer;

import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.util.Text;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1309;

/** An NPC trainer with its own team and AI. */
public class TrainerNPC extends Trainer {
    private final Text name;
    private final List<Pokemon> team = new ArrayList<>();
    private final BattleAI ai;

    public TrainerNPC(Text name, Pokemon[] team, TrainerBag bag, BattleAI ai, class_1309 entity) {
        super(entity);
        this.name = name;
        for (Pokemon pokemon : team) {
            if (pokemon != null) {
                this.team.add(pokemon);
            }
        }
        this.ai = ai;
    }

    @Override
    public String standin$name() {
        return this.name.toString();
    }

    @Override
    public List<Pokemon> standin$team() {
        return this.team;
    }

    @Override
    public BattleAI standin$ai() {
        return this.ai;
    }
}
