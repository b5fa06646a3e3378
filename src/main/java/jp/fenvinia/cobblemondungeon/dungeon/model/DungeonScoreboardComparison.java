/*
 * Lists three ways a scoreboard value can be compared, each with the lowercase name Gson uses for
 * it.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

import com.google.gson.annotations.SerializedName;

public enum DungeonScoreboardComparison {
    @SerializedName("equals")
    EQUALS,
    @SerializedName("greater_or_equal")
    GREATER_OR_EQUAL,
    @SerializedName("less_or_equal")
    LESS_OR_EQUAL
}
