/*
 * Names three trainer pool kinds: MOB, MINIBOSS and BOSS.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

public enum DungeonTrainerPoolType {
    MOB,
    MINIBOSS,
    BOSS
}
