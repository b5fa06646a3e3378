// Stand-in for the RCT trainer API's Trainer, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.trainer;

import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import net.minecraft.class_1309;

/** A side's participant in an RCT battle: a player or an NPC. */
public abstract class Trainer {
    private final class_1309 entity;

    Trainer(class_1309 entity) {
        this.entity = entity;
    }

    /** The entity battling (the player, or the NPC's entity; may be null). */
    public class_1309 getEntity() {
        return this.entity;
    }

    /** Host: the name shown on the console. */
    public abstract String standin$name();

    /** Host: the Pokemon the trainer battles with, in order. */
    public abstract List<Pokemon> standin$team();

    /** Host: the AI that battles for the trainer, null for a player. */
    public abstract BattleAI standin$ai();
}
