/*
 * Holds boss settings for each Pokemon from the moment it is registered until its battle copy is
 * set up, keyed by the Pokemon's UUID in one concurrent map shared by all callers. register stores
 * the HP phase count and stat boost stage taken from a definition. applyToBattlePokemon later
 * takes them out once and turns them into an ability on the battle Pokemon, so register has to run
 * for a Pokemon before its battle copy is passed in.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonDefinition;

public final class DungeonTrainerBossPokemonRegistry {
    private static final Map<UUID, BossSettings> SETTINGS_BY_POKEMON = new ConcurrentHashMap<>();

    private DungeonTrainerBossPokemonRegistry() {
    }

    static void register(Pokemon pokemon, DungeonPokemonDefinition definition) {
        if (pokemon == null || definition == null) {
            return;
        }
        int hpPhases = definition.bossHpPhases();
        int boostStage = definition.bossStatBoostStage();
        // A definition with at most one HP phase and no positive boost stage counts as no boss,
        // and removing rather than skipping also clears any entry an earlier register call left
        // for the same UUID. Example: phases 3, boost 0 is stored; phases 1, boost 0 is removed.
        if (hpPhases <= 1 && boostStage <= 0) {
            SETTINGS_BY_POKEMON.remove(pokemon.getUuid());
            return;
        }
        SETTINGS_BY_POKEMON.put(pokemon.getUuid(), new BossSettings(hpPhases, boostStage));
    }

    public static void applyToBattlePokemon(BattlePokemon battlePokemon) {
        if (battlePokemon == null) {
            return;
        }
        // remove rather than get makes the settings single-use, so a later call for the same
        // Pokemon finds nothing and leaves its ability alone. The key comes from the original
        // Pokemon, matching the UUID register stored.
        BossSettings settings = SETTINGS_BY_POKEMON.remove(battlePokemon.getOriginalPokemon().getUuid());
        if (settings == null) {
            return;
        }
        String abilityId = DungeonPokemonFactory.bossAbilityId(settings.hpPhases(), settings.boostStage());
        // With no ability id for these settings nothing is applied, although the entry has already
        // been consumed above.
        if (abilityId == null) {
            return;
        }
        // The ability is set on the effected Pokemon, not on the original one used for the lookup.
        battlePokemon.getEffectedPokemon().setAbility$common(
                Abilities.getOrDummy(abilityId).create(false, Priority.NORMAL)
        );
    }

    private record BossSettings(int hpPhases, int boostStage) {
    }
}
