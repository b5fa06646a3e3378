// Stand-in for Cobblemon's AIBattleActor, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.List;
import java.util.UUID;

/** An actor whose choices an AI makes (wild Pokemon, NPC trainers). No combat runs, so the AI is only kept. */
public abstract class AIBattleActor extends BattleActor {
    private final BattleAI battleAI;

    protected AIBattleActor(UUID uuid, String name, ActorType type, List<BattlePokemon> pokemonList, BattleAI battleAI) {
        super(uuid, name, type, pokemonList);
        this.battleAI = battleAI;
    }
}
