/*
 * Describes one condition a gate checks, as a type plus the field that type uses: a trainer id, a
 * trainer role with an optional area id, a defeat count, or a flag name. Each static factory sets
 * the type and its own field and leaves the others null.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

public class DungeonGateConditionDefinition {
    /**
     * Stays DEFEAT_TRAINER unless a factory sets another type.
     */
    private DungeonGateConditionType type = DungeonGateConditionType.DEFEAT_TRAINER;
    private String trainerId;
    private DungeonTrainerRole role;
    /**
     * Boxed, so an unset count stays null; count() reads null as 0.
     */
    private Integer count;
    private String flag;
    private String areaId;

    public DungeonGateConditionType type() {
        return this.type;
    }

    public String trainerId() {
        return this.trainerId;
    }

    public DungeonTrainerRole role() {
        return this.role;
    }

    public int count() {
        // Example: a DEFEAT_TRAINER condition never sets count, so this returns 0.
        return this.count == null ? 0 : this.count;
    }

    public String flag() {
        return this.flag;
    }

    public String areaId() {
        return this.areaId;
    }

    public static DungeonGateConditionDefinition defeatTrainer(String trainerId) {
        DungeonGateConditionDefinition definition = new DungeonGateConditionDefinition();
        definition.type = DungeonGateConditionType.DEFEAT_TRAINER;
        definition.trainerId = trainerId;
        return definition;
    }

    public static DungeonGateConditionDefinition defeatRole(DungeonTrainerRole role) {
        DungeonGateConditionDefinition definition = new DungeonGateConditionDefinition();
        definition.type = DungeonGateConditionType.DEFEAT_ROLE;
        definition.role = role;
        return definition;
    }

    /**
     * Starts from defeatRole(role) and only adds the area id, so type and role match the
     * one-argument form.
     */
    public static DungeonGateConditionDefinition defeatRole(DungeonTrainerRole role, String areaId) {
        DungeonGateConditionDefinition definition = defeatRole(role);
        definition.areaId = areaId;
        return definition;
    }

    public static DungeonGateConditionDefinition defeatTrainersCount(int count) {
        DungeonGateConditionDefinition definition = new DungeonGateConditionDefinition();
        definition.type = DungeonGateConditionType.DEFEAT_TRAINERS_COUNT;
        // Zero and negative counts are stored as given.
        definition.count = count;
        return definition;
    }

    public static DungeonGateConditionDefinition hasFlag(String flag) {
        DungeonGateConditionDefinition definition = new DungeonGateConditionDefinition();
        definition.type = DungeonGateConditionType.HAS_FLAG;
        definition.flag = flag;
        return definition;
    }
}
