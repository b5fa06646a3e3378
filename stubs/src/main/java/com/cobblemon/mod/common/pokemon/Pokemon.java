// Stand-in for Cobblemon's Pokemon, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.activestate.IllusionEffect;
import java.util.UUID;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3218;

public class Pokemon {
    public Ability getAbility() { return null; }
    public EVs getEvs() { return null; }
    public class_1799 getHeldItem$common() { return null; }
    public IVs getIvs() { return null; }
    public int getLevel() { return 0; }
    public int getMaxHealth() { return 0; }
    public MoveSet getMoveSet() { return null; }
    public Nature getNature() { return null; }
    public Species getSpecies() { return null; }
    public UUID getUuid() { return null; }
    public PokemonEntity sendOut(class_3218 a0, class_243 a1, IllusionEffect a2, kotlin.jvm.functions.Function1<? super PokemonEntity, kotlin.Unit> a3) { return null; }
    public void setAbility$common(Ability a0) {}
    public void setCurrentHealth(int a0) {}
    public void setEV(Stat a0, int a1) {}
    public void setHeldItem$common(class_1799 a0) {}
    public void setIV(Stat a0, int a1) {}
    public void setLevel(int a0) {}
    public void setNature(Nature a0) {}
    public void setOriginalTrainer(UUID a0) {}
    public void setOriginalTrainerName(String a0) {}
}
