/*
 * Holds one Pokémon's setup for a dungeon (species, level, ability, nature, held item, moves, IV
 * and EV spreads, and boss tuning) as a mutable bean made with create() and filled through the
 * setters. Mode strings and the numeric IV and boss fields are normalised both when set and when
 * read. Because the getters repeat the setters' rules, a blank or out-of-range stored value still
 * reads as a default or in range. Species, level, ability, nature and held item are stored as
 * given, with no checks here.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

import java.util.ArrayList;
import java.util.List;

public class DungeonPokemonDefinition {
    private String species;
    private int level = 1;
    private String ability;
    /**
     * abilityMode and natureMode default to FIXED and ivMode to EXACT; a null or blank value
     * passed to a setter, or left in the field, maps back to that default.
     */
    private String abilityMode = "FIXED";
    private String nature;
    private String natureMode = "FIXED";
    private String heldItem;
    /**
     * Starts empty rather than null. moves() returns this list itself, so a caller's edits change
     * the definition.
     */
    private List<String> moves = new ArrayList<>();
    private DungeonStatSpread ivs;
    private String ivMode = "EXACT";
    private int fixedPerfectIvCount = 0;
    private DungeonStatSpread evs;
    private int bossHpPhases = 1;
    private int bossStatBoostStage = 0;

    public String species() {
        return this.species;
    }

    public int level() {
        return this.level;
    }

    public String ability() {
        return this.ability;
    }

    public String abilityMode() {
        return this.abilityMode == null || this.abilityMode.isBlank() ? "FIXED" : this.abilityMode;
    }

    public String nature() {
        return this.nature;
    }

    public String natureMode() {
        return this.natureMode == null || this.natureMode.isBlank() ? "FIXED" : this.natureMode;
    }

    public String heldItem() {
        return this.heldItem;
    }

    public List<String> moves() {
        return this.moves;
    }

    public DungeonStatSpread ivs() {
        return this.ivs;
    }

    public String ivMode() {
        return this.ivMode == null || this.ivMode.isBlank() ? "EXACT" : this.ivMode;
    }

    public int fixedPerfectIvCount() {
        // Clamped to 0..6: a stored 9 reads as 6 and a stored -2 reads as 0.
        return Math.max(0, Math.min(6, this.fixedPerfectIvCount));
    }

    public DungeonStatSpread evs() {
        return this.evs;
    }

    public int bossHpPhases() {
        // Clamped to 1..10: a stored 0 reads as 1 and a stored 15 reads as 10.
        return Math.max(1, Math.min(10, this.bossHpPhases));
    }

    public int bossStatBoostStage() {
        // Clamped to 0..6, the same range as fixedPerfectIvCount.
        return Math.max(0, Math.min(6, this.bossStatBoostStage));
    }

    public static DungeonPokemonDefinition create() {
        return new DungeonPokemonDefinition();
    }

    public void setSpecies(String species) {
        this.species = species;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    public void setAbilityMode(String abilityMode) {
        this.abilityMode = abilityMode == null || abilityMode.isBlank() ? "FIXED" : abilityMode;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public void setNatureMode(String natureMode) {
        this.natureMode = natureMode == null || natureMode.isBlank() ? "FIXED" : natureMode;
    }

    public void setHeldItem(String heldItem) {
        this.heldItem = heldItem;
    }

    public void setMoves(List<String> moves) {
        // Copies the given list, so later edits to the caller's list don't reach this definition.
        // Passing null throws NullPointerException from the ArrayList constructor.
        this.moves = new ArrayList<>(moves);
    }

    public void setIvs(DungeonStatSpread ivs) {
        this.ivs = ivs;
    }

    public void setIvMode(String ivMode) {
        this.ivMode = ivMode == null || ivMode.isBlank() ? "EXACT" : ivMode;
    }

    public void setFixedPerfectIvCount(int fixedPerfectIvCount) {
        this.fixedPerfectIvCount = Math.max(0, Math.min(6, fixedPerfectIvCount));
    }

    public void setEvs(DungeonStatSpread evs) {
        this.evs = evs;
    }

    public void setBossHpPhases(int bossHpPhases) {
        this.bossHpPhases = Math.max(1, Math.min(10, bossHpPhases));
    }

    public void setBossStatBoostStage(int bossStatBoostStage) {
        this.bossStatBoostStage = Math.max(0, Math.min(6, bossStatBoostStage));
    }
}
