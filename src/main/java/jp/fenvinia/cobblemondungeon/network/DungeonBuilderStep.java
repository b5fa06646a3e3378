/*
 * Ordered Dungeon Builder steps; payloads send a step as its ordinal, so constants must keep their
 * positions on both sides.
 */
package jp.fenvinia.cobblemondungeon.network;

public enum DungeonBuilderStep {
    CREATE_AREA,
    SET_START,
    SET_AREA_BOUNDS,
    SET_AREA_SPAWN,
    ADD_TRAINERS,
    PLACE_TRAINER,
    CONFIGURE_PARTIES,
    SET_EXIT,
    SET_GATE_BOUNDS,
    PLACE_JOIN_NPC,
    FIX_VALIDATION,
    TEST_PLAY,
    READY_TO_PUBLISH
}
