/*
 * Holds one value per stat (HP, attack, defence, special attack, special defence and speed), used
 * as the ivs and evs of a DungeonPokemonDefinition. Values come from create() and the setters,
 * with no range checks here.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

public class DungeonStatSpread {
    /**
     * Boxed so a stat can be left unset (null), which is different from 0. Readers must handle
     * null before unboxing.
     */
    private Integer hp;
    private Integer attack;
    private Integer defence;
    private Integer specialAttack;
    private Integer specialDefence;
    private Integer speed;

    public Integer hp() {
        return this.hp;
    }

    public Integer attack() {
        return this.attack;
    }

    public Integer defence() {
        return this.defence;
    }

    public Integer specialAttack() {
        return this.specialAttack;
    }

    public Integer specialDefence() {
        return this.specialDefence;
    }

    public Integer speed() {
        return this.speed;
    }

    public static DungeonStatSpread create() {
        return new DungeonStatSpread();
    }

    public void setHp(Integer hp) {
        this.hp = hp;
    }

    public void setAttack(Integer attack) {
        this.attack = attack;
    }

    public void setDefence(Integer defence) {
        this.defence = defence;
    }

    public void setSpecialAttack(Integer specialAttack) {
        this.specialAttack = specialAttack;
    }

    public void setSpecialDefence(Integer specialDefence) {
        this.specialDefence = specialDefence;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }
}
