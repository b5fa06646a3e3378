// Stand-in for the RCT trainer API's BattleManager, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.events.EventContext;
import com.gitlab.srcmc.rctapi.api.events.Events;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_3222;
import standin.host.HostBattles;

/** Starts RCT battles between trainers through Cobblemon's battles. */
public class BattleManager {
    private final EventContext events;

    /** Host: made by RCTApi with the instance's events. */
    public BattleManager(EventContext events) {
        this.events = events;
    }

    /**
     * The trainer's battle Pokemon; with clone, each one battles as a copy so the trainer's own
     * Pokemon stay as they were.
     */
    public static List<BattlePokemon> toBattlePokemons(Trainer trainer, boolean clone) {
        List<BattlePokemon> battlePokemon = new ArrayList<>();
        for (Pokemon pokemon : trainer.standin$team()) {
            battlePokemon.add(new BattlePokemon(pokemon, clone ? pokemon.standin$copy() : pokemon));
        }
        return battlePokemon;
    }

    /** Ends the battle without a winner (for an RCT battle, BATTLE_ENDED has no winners). */
    public static void queryToEnd(PokemonBattle battle) {
        HostBattles.finish(battle);
    }

    public BattleRules getDefaultRules() {
        return new BattleRules();
    }

    /**
     * Starts the battle, fires Cobblemon's BATTLE_STARTED_POST and then BATTLE_STARTED, and returns
     * the battle id. Throws when a player is already battling or a trainer has no Pokemon that can
     * battle. NPC trainers battle with copies of their Pokemon.
     */
    public UUID startBattle(List<? extends Trainer> side1, List<? extends Trainer> side2, BattleFormat format, BattleRules rules) {
        List<BattleActor> actors1 = toActors(side1);
        List<BattleActor> actors2 = toActors(side2);
        PokemonBattle battle = new PokemonBattle(actors1, actors2);
        BattleState state = new BattleState(battle, this.events, side1, side2);
        HostBattles.start(battle);
        this.events.standin$fire(Events.BATTLE_STARTED, state);
        return battle.getBattleId();
    }

    private static List<BattleActor> toActors(List<? extends Trainer> trainers) {
        List<BattleActor> actors = new ArrayList<>();
        for (Trainer trainer : trainers) {
            boolean player = trainer instanceof TrainerPlayer;
            if (player && BattleRegistry.getBattleByParticipatingPlayer((class_3222) trainer.getEntity()) != null) {
                throw new IllegalStateException(trainer.standin$name() + " is already in a battle");
            }
            List<BattlePokemon> team = toBattlePokemons(trainer, !player);
            if (team.isEmpty()) {
                throw new IllegalStateException(trainer.standin$name() + " has no Pokémon that can battle");
            }
            UUID uuid = trainer.getEntity() != null ? trainer.getEntity().method_5667() : UUID.randomUUID();
            actors.add(player
                    ? new PlayerBattleActor(uuid, trainer.standin$name(), team)
                    : new AIBattleActor(uuid, trainer.standin$name(), ActorType.NPC, team, trainer.standin$ai()) {});
        }
        return actors;
    }
}
