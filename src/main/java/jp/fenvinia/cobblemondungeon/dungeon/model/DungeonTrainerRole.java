/*
 * Lists the trainer roles. MOB_CANDIDATE is the default role in DungeonTrainerDefinition and the
 * only role for which isMobCandidate() returns true.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

public enum DungeonTrainerRole {
    MOB_CANDIDATE,
    NORMAL,
    KEY,
    HEAL,
    HINT,
    MINIBOSS,
    BOSS;

    public boolean isMobCandidate() {
        return this == MOB_CANDIDATE;
    }
}
