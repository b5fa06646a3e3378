/*
 * Three kinds of area that an area definition can be tagged with.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

public enum DungeonAreaType {
	EXPLORE,
	MINIBOSS,
	BOSS
}
