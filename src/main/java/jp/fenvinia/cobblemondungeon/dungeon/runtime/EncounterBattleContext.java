/*
 * Records which battle, player, dungeon and trainer an encounter belongs to. trainerBattle builds
 * the ordinary case, with the direct-boss flag off and both boss fields null. directBossBattle
 * sets the flag and keeps the boss Pokemon together with the ability passed in as its original, so
 * the two stay paired for whoever reads the context later.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

record EncounterBattleContext(
        UUID battleId,
        UUID playerId,
        String dungeonId,
        String trainerId,
        boolean directPokemonBattle,
        Pokemon directBossPokemon,
        Ability originalBossAbility
) {
    static EncounterBattleContext trainerBattle(UUID battleId, UUID playerId, String dungeonId, String trainerId) {
        return new EncounterBattleContext(battleId, playerId, dungeonId, trainerId, false, null, null);
    }

    static EncounterBattleContext directBossBattle(
            UUID battleId,
            UUID playerId,
            String dungeonId,
            String trainerId,
            Pokemon bossPokemon,
            Ability originalAbility
    ) {
        return new EncounterBattleContext(battleId, playerId, dungeonId, trainerId, true, bossPokemon, originalAbility);
    }
}
