// Stand-in for the RCT trainer API's TrainerPlayer, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.trainer;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_3222;

/** A player battling with their party. */
public class TrainerPlayer extends Trainer {
    private final class_3222 player;

    public TrainerPlayer(class_3222 player) {
        super(player);
        this.player = player;
    }

    @Override
    public String standin$name() {
        return this.player.method_7334().getName();
    }

    /** The party's Pokemon that still have health. */
    @Override
    public List<Pokemon> standin$team() {
        List<Pokemon> team = new ArrayList<>();
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(this.player)) {
            if (pokemon.standin$currentHealth() > 0) {
                team.add(pokemon);
            }
        }
        return team;
    }

    @Override
    public BattleAI standin$ai() {
        return null;
    }
}
