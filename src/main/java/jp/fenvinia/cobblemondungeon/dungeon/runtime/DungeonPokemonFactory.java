/*
 * Builds a Cobblemon Pokémon from a dungeon definition by parsing the species and then setting
 * level, ability, boss ability, nature, IVs, EVs, moves and held item in that order, then
 * refilling health. The boss ability is set after any fixed ability, so it replaces it when both
 * apply. IVs come either from a random mode, a partly perfect random mode or the definition's
 * spread, and EVs always come from the spread. A blank species throws, while an unknown nature or
 * item is skipped without error.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonPokemonDefinition;
import jp.fenvinia.cobblemondungeon.dungeon.model.DungeonStatSpread;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

final class DungeonPokemonFactory {
    /**
     * Shared, unseeded generator used for every random IV roll and for shuffling the stat pool.
     */
    private static final Random RANDOM = new Random();
    /**
     * The six stats that the random IV modes fill; the fixed-spread path names the same stats one
     * by one.
     */
    private static final List<Stats> BATTLE_STATS = List.of(
        Stats.HP,
        Stats.ATTACK,
        Stats.DEFENCE,
        Stats.SPECIAL_ATTACK,
        Stats.SPECIAL_DEFENCE,
        Stats.SPEED
    );

    private DungeonPokemonFactory() {
    }

    static Pokemon create(DungeonPokemonDefinition definition) {
        if (definition == null || definition.species() == null || definition.species().isBlank()) {
            throw new IllegalArgumentException("Pokemon species must not be blank.");
        }

        // The species string is parsed as a property string before creation, so the Pokémon starts
        // from whatever that parse yields, including its default moves and ability.
        Pokemon pokemon = PokemonProperties.Companion.parse(definition.species()).create();

        // Level is clamped to 1 through 100, so 150 becomes 100 and 0 becomes 1.
        pokemon.setLevel(Math.max(1, Math.min(100, definition.level())));

        // A null, blank or any non-RANDOM mode counts as fixed; in RANDOM mode the ability from
        // creation is left as it is.
        if (isFixed(definition.abilityMode()) && definition.ability() != null && !definition.ability().isBlank()) {
            pokemon.setAbility$common(Abilities.getOrDummy(definition.ability()).create(false, Priority.NORMAL));
        }

        // A boss ability is chosen only when the definition has more than one HP phase or a
        // positive stat boost; see bossAbilityId.
        String bossAbilityId = bossAbilityId(definition.bossHpPhases(), definition.bossStatBoostStage());
        if (bossAbilityId != null) {
            pokemon.setAbility$common(Abilities.getOrDummy(bossAbilityId).create(false, Priority.NORMAL));
        }

        if (isFixed(definition.natureMode()) && definition.nature() != null && !definition.nature().isBlank()) {
            Nature nature = Natures.getNature(definition.nature());
            if (nature != null) {
                pokemon.setNature(nature);
            }
        }

        applyIvs(pokemon, definition);
        applyStatSpread(pokemon, definition.evs(), false);

        // An empty list keeps the moves from creation; otherwise the set is cleared and at most
        // four non-blank names fill slots 0 to 3, so blank entries do not use up a slot.
        if (!definition.moves().isEmpty()) {
            pokemon.getMoveSet().clear();
            int slot = 0;
            for (String moveName : definition.moves()) {
                if (moveName == null || moveName.isBlank() || slot >= 4) {
                    continue;
                }
                pokemon.getMoveSet().setMove(slot++, Moves.getByNameOrDummy(moveName).create());
            }
        }

        if (definition.heldItem() != null && !definition.heldItem().isBlank()) {
            // The held item id is looked up in the item registry; an id with no entry leaves the
            // Pokémon without a held item.
            class_2960 itemId = class_2960.method_60654(definition.heldItem());
            class_1792 item = class_7923.field_41178.method_17966(itemId).orElse(null);
            if (item != null) {
                pokemon.setHeldItem$common(new class_1799(item));
            }
        }

        // Runs last so health matches the maximum computed from the final level, IVs and EVs.
        pokemon.setCurrentHealth(pokemon.getMaxHealth());
        return pokemon;
    }

    /**
     * Trims and ignores case, so " random " is not fixed, while null or blank is fixed.
     */
    private static boolean isFixed(String mode) {
        return !"RANDOM".equalsIgnoreCase(mode == null ? "" : mode.trim());
    }

    /**
     * Clamps phases to 1 to 10 and boost to 0 to 6, then builds an ability id: (1, 0) gives null,
     * (1, 2) gives dungeonbossboost2, (3, 0) gives dungeonphase3, (3, 2) gives
     * dungeonphase3boost2, and (12, 9) is treated as (10, 6).
     */
    static String bossAbilityId(int bossHpPhases, int bossStatBoostStage) {
        int phases = Math.max(1, Math.min(10, bossHpPhases));
        int statBoostStage = Math.max(0, Math.min(6, bossStatBoostStage));
        if (phases <= 1 && statBoostStage <= 0) {
            return null;
        }
        if (phases <= 1) {
            return "dungeonbossboost" + statBoostStage;
        }
        if (statBoostStage <= 0) {
            return "dungeonphase" + phases;
        }
        return "dungeonphase" + phases + "boost" + statBoostStage;
    }

    private static void applyIvs(Pokemon pokemon, DungeonPokemonDefinition definition) {
        // RANDOM rolls 0 to 31 for each stat; FIXED_PERFECT_RANDOM_REST goes to the partial mode;
        // any other mode uses the definition's IV spread.
        String mode = definition.ivMode().toUpperCase(Locale.ROOT);
        if ("RANDOM".equals(mode)) {
            for (Stats stat : BATTLE_STATS) {
                pokemon.setIV(stat, RANDOM.nextInt(32));
            }
            return;
        }

        if ("FIXED_PERFECT_RANDOM_REST".equals(mode)) {
            applyFixedPerfectRandomIvs(pokemon, definition.fixedPerfectIvCount());
            return;
        }

        applyStatSpread(pokemon, definition.ivs(), true);
    }

    /**
     * Shuffles the six stats and gives the first perfectCount of them 31, rolling the rest; with a
     * count of 2, two random stats get 31 and four get 0 to 31, a count of 0 or less makes all
     * random, and 6 or more makes all 31.
     */
    private static void applyFixedPerfectRandomIvs(Pokemon pokemon, int perfectCount) {
        List<Stats> pool = new ArrayList<>(BATTLE_STATS);
        Collections.shuffle(pool, RANDOM);
        for (int index = 0; index < pool.size(); index++) {
            pokemon.setIV(pool.get(index), index < perfectCount ? 31 : RANDOM.nextInt(32));
        }
    }

    /**
     * A null spread, or a null value for one stat, leaves that value as it was after creation; ivs
     * selects whether values are written as IVs or EVs.
     */
    private static void applyStatSpread(Pokemon pokemon, DungeonStatSpread spread, boolean ivs) {
        if (spread == null) {
            return;
        }

        applyStatValue(pokemon, Stats.HP, spread.hp(), ivs);
        applyStatValue(pokemon, Stats.ATTACK, spread.attack(), ivs);
        applyStatValue(pokemon, Stats.DEFENCE, spread.defence(), ivs);
        applyStatValue(pokemon, Stats.SPECIAL_ATTACK, spread.specialAttack(), ivs);
        applyStatValue(pokemon, Stats.SPECIAL_DEFENCE, spread.specialDefence(), ivs);
        applyStatValue(pokemon, Stats.SPEED, spread.speed(), ivs);
    }

    private static void applyStatValue(Pokemon pokemon, Stats stat, Integer value, boolean ivs) {
        if (value == null) {
            return;
        }
        if (ivs) {
            pokemon.setIV(stat, value);
        } else {
            pokemon.setEV(stat, value);
        }
    }
}
