// Stand-in for Cobblemon's BattleBuilder, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import standin.host.HostBattles;

public final class BattleBuilder {
    public static final BattleBuilder INSTANCE = new BattleBuilder();

    private BattleBuilder() {}

    /**
     * Starts a battle between the player's party and a wild Pokemon entity (which battles itself,
     * through an AI actor). Fails when the player or the Pokemon is already battling or the party
     * has no Pokemon with health left.
     */
    public BattleStartResult pve(class_3222 player, PokemonEntity pokemonEntity) {
        // Every party member with health left joins, whereas real Cobblemon's pve also takes
        // options such as a leading Pokemon and a battle format, which are absent here.
        List<BattlePokemon> team = new ArrayList<>();
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            if (pokemon.standin$currentHealth() > 0) {
                team.add(new BattlePokemon(pokemon, pokemon));
            }
        }
        String error = null;
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
            error = "You are already in a battle.";
        } else if (isBattling(pokemonEntity)) {
            error = "That Pokémon is already in a battle.";
        } else if (team.isEmpty()) {
            error = "You have no Pokémon that can battle.";
        }
        if (error != null) {
            return new ErroredBattleStart(List.of(class_2561.method_43470(error)));
        }

        Pokemon wild = pokemonEntity.getPokemon();
        PlayerBattleActor playerActor = new PlayerBattleActor(player.method_5667(), player.method_7334().getName(), team);
        // The wild side's AI always answers null, and the battle goes to the host rather than to a
        // Showdown battle as in real Cobblemon.
        AIBattleActor wildActor = new AIBattleActor(wild.getUuid(), wild.getSpecies().getName(), ActorType.WILD,
                List.of(new BattlePokemon(wild, wild)), (active, battle, side, moveset, forceSwitch) -> null) {};
        PokemonBattle battle = new PokemonBattle(List.of(playerActor), List.of(wildActor));
        HostBattles.start(battle);
        return new BattleStartResult() {
            @Override
            public BattleStartResult ifSuccessful(Function1<? super PokemonBattle, Unit> action) {
                action.invoke(battle);
                return this;
            }
        };
    }

    private static boolean isBattling(PokemonEntity pokemonEntity) {
        for (PokemonBattle battle : BattleRegistry.standin$battles()) {
            for (BattleActor actor : battle.getActors()) {
                if (actor.isForPokemon(pokemonEntity)) {
                    return true;
                }
            }
        }
        return false;
    }
}
