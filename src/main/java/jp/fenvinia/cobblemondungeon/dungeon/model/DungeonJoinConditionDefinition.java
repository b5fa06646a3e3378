/*
 * Describes one requirement for joining: either a scoreboard comparison of an objective against a
 * value, or an empty inventory. Each kind carries a failure message. The two factories set the
 * type and only the fields that type uses.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

public class DungeonJoinConditionDefinition {
	private DungeonJoinConditionType type = DungeonJoinConditionType.SCOREBOARD_COMPARE;
	private String objective;
	private DungeonScoreboardComparison comparison = DungeonScoreboardComparison.EQUALS;
	private Integer value;
	private String failureMessage;

	public DungeonJoinConditionType type() { return type; }
	public String objective() { return objective; }
	public DungeonScoreboardComparison comparison() { return comparison; }
	/**
	 * value is boxed, so the null left by inventoryEmpty reads as 0.
	 */
	public int value() { return value == null ? 0 : value; }
	public String failureMessage() { return failureMessage; }

	public static DungeonJoinConditionDefinition scoreboardCompare(String objective, DungeonScoreboardComparison comparison, int value, String failureMessage) {
		DungeonJoinConditionDefinition definition = new DungeonJoinConditionDefinition();
		definition.type = DungeonJoinConditionType.SCOREBOARD_COMPARE;
		definition.objective = objective;
		definition.comparison = comparison;
		definition.value = value;
		definition.failureMessage = failureMessage;
		return definition;
	}

	/**
	 * objective stays null and comparison keeps its EQUALS default.
	 */
	public static DungeonJoinConditionDefinition inventoryEmpty(String failureMessage) {
		DungeonJoinConditionDefinition definition = new DungeonJoinConditionDefinition();
		definition.type = DungeonJoinConditionType.INVENTORY_EMPTY;
		definition.failureMessage = failureMessage;
		return definition;
	}
}
