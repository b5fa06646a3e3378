// Stand-in for the RCT trainer API's BattleManager, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import java.util.List;
import java.util.UUID;

public class BattleManager {
    public static List<com.cobblemon.mod.common.battles.pokemon.BattlePokemon> toBattlePokemons(Trainer trainer, boolean clone) { return new java.util.ArrayList<>(); }
    public static void queryToEnd(PokemonBattle a0) {}
    public BattleRules getDefaultRules() { return null; }
    public UUID startBattle(List<? extends Trainer> a0, List<? extends Trainer> a1, BattleFormat a2, BattleRules a3) { return null; }
}
