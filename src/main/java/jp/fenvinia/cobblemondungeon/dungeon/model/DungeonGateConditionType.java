/*
 * Four kinds of check that a gate condition can perform.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

public enum DungeonGateConditionType {
	DEFEAT_TRAINER,
	DEFEAT_ROLE,
	DEFEAT_TRAINERS_COUNT,
	HAS_FLAG
}
