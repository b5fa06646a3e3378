// Stand-in for Cobblemon's BattleRegistry, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_3222;

/** The running battles. */
public final class BattleRegistry {
    private static final Map<UUID, PokemonBattle> BATTLES = new ConcurrentHashMap<>();

    private BattleRegistry() {}

    /** The running battle one of whose actors is the player, or null. */
    public static PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        for (PokemonBattle battle : BATTLES.values()) {
            for (BattleActor actor : battle.getActors()) {
                for (UUID playerUuid : actor.getPlayerUUIDs()) {
                    if (playerUuid.equals(player.method_5667())) {
                        return battle;
                    }
                }
            }
        }
        return null;
    }

    /** Host */
    public static void standin$register(PokemonBattle battle) {
        BATTLES.put(battle.getBattleId(), battle);
    }

    /** Host: false when the battle was not running. */
    public static boolean standin$unregister(PokemonBattle battle) {
        return BATTLES.remove(battle.getBattleId()) != null;
    }

    /** Host: the running battles. */
    public static Iterable<PokemonBattle> standin$battles() {
        return BATTLES.values();
    }
}
