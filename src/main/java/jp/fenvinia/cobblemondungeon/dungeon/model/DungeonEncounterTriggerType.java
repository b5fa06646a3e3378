/*
 * Two ways an explore slot's encounter can start; slots default to VISION.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

public enum DungeonEncounterTriggerType {
	VISION,
	INTERACT
}
