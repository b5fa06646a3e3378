// Stand-in for Cobblemon's ClientBattle, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import kotlin.Pair;

/**
 * The client's copy of a battle: two sides whose actors are p1, p3... (side 1) and p2, p4...
 * (side 2), each with its first Pokemon active (singles), so "p1a" is side 1's first.
 */
public final class ClientBattle {
    private final UUID battleId;
    private final ClientBattleSide[] sides;

    private ClientBattle(UUID battleId, ClientBattleSide[] sides) {
        this.battleId = battleId;
        this.sides = sides;
    }

    /** Host: the client's view of a battle that just started. */
    public static ClientBattle standin$of(PokemonBattle battle) {
        ClientBattleSide[] sides = new ClientBattleSide[2];
        for (int side = 1; side <= 2; side++) {
            List<ClientBattleActor> actors = new ArrayList<>();
            int number = side;
            for (BattleActor actor : battle.standin$side(side)) {
                List<ActiveClientBattlePokemon> active = new ArrayList<>();
                if (!actor.getPokemonList().isEmpty()) {
                    BattlePokemon first = actor.getPokemonList().get(0);
                    Pokemon pokemon = first.getEffectedPokemon();
                    active.add(new ActiveClientBattlePokemon(new ClientBattlePokemon(first.getUuid(),
                            pokemon.getMaxHealth(), actor instanceof PlayerBattleActor)));
                }
                actors.add(new ClientBattleActor("p" + number, active));
                number += 2;
            }
            sides[side - 1] = new ClientBattleSide(actors);
        }
        return new ClientBattle(battle.getBattleId(), sides);
    }

    public UUID getBattleId() {
        return this.battleId;
    }

    /** The actor and active Pokemon for a position such as "p2a"; throws for an unknown one. */
    public Pair<ClientBattleActor, ActiveClientBattlePokemon> getPokemonFromPNX(String pnx) {
        for (ClientBattleSide side : this.sides) {
            for (ClientBattleActor actor : side.actors) {
                String prefix = actor.showdownId;
                if (pnx.length() == prefix.length() + 1 && pnx.startsWith(prefix)) {
                    int index = pnx.charAt(prefix.length()) - 'a';
                    if (index >= 0 && index < actor.active.size()) {
                        return new Pair<>(actor, actor.active.get(index));
                    }
                }
            }
        }
        throw new IllegalArgumentException("No Pokémon at " + pnx);
    }

    public ClientBattleSide[] getSides() {
        return this.sides;
    }
}
