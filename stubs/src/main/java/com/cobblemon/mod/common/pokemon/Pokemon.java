// Stand-in for Cobblemon's Pokemon, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.activestate.IllusionEffect;
import java.util.UUID;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * A Pokemon record: species, level, ability, nature, IVs/EVs, moves, held item, health and a
 * random UUID. No species data exists, so max health comes from one formula for every species.
 */
public class Pokemon {
    private final UUID uuid;
    private final Species species;
    private final IVs ivs = new IVs();
    private final EVs evs = new EVs();
    private final MoveSet moveSet = new MoveSet();
    private int level = 1;
    private Ability ability = Abilities.getOrDummy("").create(false, null);
    private Nature nature = Natures.getNature("hardy");
    private class_1799 heldItem = class_1799.field_8037;
    private int currentHealth;
    private UUID originalTrainer;
    private String originalTrainerName;

    /** Made by PokemonProperties.create(), at level 1 with full health. */
    public Pokemon(Species species) {
        this(species, UUID.randomUUID());
    }

    private Pokemon(Species species, UUID uuid) {
        this.species = species;
        this.uuid = uuid;
        this.currentHealth = getMaxHealth();
    }

    public Species getSpecies() {
        return this.species;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public int getLevel() {
        return this.level;
    }

    /** Clamped to 1..100; the health keeps its share of the maximum. */
    public void setLevel(int level) {
        int oldMax = getMaxHealth();
        this.level = Math.max(1, Math.min(100, level));
        this.currentHealth = oldMax <= 0 ? getMaxHealth() : Math.round(this.currentHealth * (float) getMaxHealth() / oldMax);
    }

    /** (2 * 50 + HP IV + HP EV / 4) * level / 100 + level + 10, as if every species had base HP 50. */
    public int getMaxHealth() {
        int base = 2 * 50 + this.ivs.getOrDefault(Stats.HP) + this.evs.getOrDefault(Stats.HP) / 4;
        return base * this.level / 100 + this.level + 10;
    }

    /** Host: the current health. */
    public int standin$currentHealth() {
        return this.currentHealth;
    }

    public void setCurrentHealth(int health) {
        this.currentHealth = Math.max(0, Math.min(getMaxHealth(), health));
    }

    public Ability getAbility() {
        return this.ability;
    }

    public void setAbility$common(Ability ability) {
        this.ability = ability;
    }

    public Nature getNature() {
        return this.nature;
    }

    public void setNature(Nature nature) {
        this.nature = nature;
    }

    public IVs getIvs() {
        return this.ivs;
    }

    public EVs getEvs() {
        return this.evs;
    }

    public void setIV(Stat stat, int value) {
        this.ivs.set(stat, value);
    }

    public void setEV(Stat stat, int value) {
        this.evs.set(stat, value);
    }

    public MoveSet getMoveSet() {
        return this.moveSet;
    }

    public class_1799 getHeldItem$common() {
        return this.heldItem;
    }

    public void setHeldItem$common(class_1799 stack) {
        this.heldItem = stack == null ? class_1799.field_8037 : stack;
    }

    public void setOriginalTrainer(UUID playerUuid) {
        this.originalTrainer = playerUuid;
    }

    public void setOriginalTrainerName(String name) {
        this.originalTrainerName = name;
    }

    /**
     * Spawns this Pokemon as an entity at the position; the mutation runs on the entity before it
     * is added to the world. Never cancelled here, so never null.
     */
    public PokemonEntity sendOut(class_3218 world, class_243 position, IllusionEffect illusion, Function1<? super PokemonEntity, Unit> mutation) {
        PokemonEntity entity = new PokemonEntity(world, this);
        entity.method_5814(position.field_1352, position.field_1351, position.field_1350);
        if (mutation != null) {
            mutation.invoke(entity);
        }
        world.method_8649(entity);
        return entity;
    }

    /** Host: a copy with the same UUID and values, as RCT makes for a trainer's battle team. */
    public Pokemon standin$copy() {
        Pokemon copy = new Pokemon(this.species, this.uuid);
        copy.ivs.copyFrom(this.ivs);
        copy.evs.copyFrom(this.evs);
        int slot = 0;
        for (Move move : this.moveSet.getMoves()) {
            copy.moveSet.setMove(slot++, move);
        }
        copy.level = this.level;
        copy.ability = this.ability;
        copy.nature = this.nature;
        copy.heldItem = this.heldItem.method_7972();
        copy.currentHealth = this.currentHealth;
        copy.originalTrainer = this.originalTrainer;
        copy.originalTrainerName = this.originalTrainerName;
        return copy;
    }
}
