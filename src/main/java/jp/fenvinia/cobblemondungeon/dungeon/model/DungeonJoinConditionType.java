/*
 * Join condition kinds, which Gson maps to and from the lowercase names given in SerializedName.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

import com.google.gson.annotations.SerializedName;

public enum DungeonJoinConditionType {
	@SerializedName("scoreboard_compare")
	SCOREBOARD_COMPARE,
	@SerializedName("inventory_empty")
	INVENTORY_EMPTY
}
