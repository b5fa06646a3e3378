/*
 * Describes one item reward as an item id, a count and a weight; count and weight are both kept at
 * 1 or more.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

public class DungeonItemRewardDefinition {
	private String itemId;
	private int count = 1;
	private int weight = 1;

	/**
	 * Goes through the setters so their clamps apply: create("x", 0, -5) yields count 1 and weight
	 * 1.
	 */
	public static DungeonItemRewardDefinition create(String itemId, int count, int weight) {
		DungeonItemRewardDefinition definition = new DungeonItemRewardDefinition();
		definition.setItemId(itemId);
		definition.setCount(count);
		definition.setWeight(weight);
		return definition;
	}

	public String itemId() { return itemId; }
	public int count() { return count; }
	public int weight() { return weight; }

	public void setItemId(String itemId) { this.itemId = itemId; }
	public void setCount(int count) { this.count = Math.max(1, count); }
	public void setWeight(int weight) { this.weight = Math.max(1, weight); }
}
