/*
 * Three level modes stored on a dungeon definition, with NORMAL as its default.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

public enum DungeonBattleLevelMode {
	NORMAL,
	FIXED,
	RELATIVE
}
