/*
 * Links two areas by id through a trigger box and a list of conditions. create() sets the id and
 * both area ids, and the trigger area and conditions are added afterwards through setters or by
 * appending to the live list.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

import java.util.ArrayList;
import java.util.List;

public class DungeonGateDefinition {
    private String id;
    private String fromAreaId;
    private String toAreaId;
    private DungeonBox triggerArea;
    private List<DungeonGateConditionDefinition> conditions = new ArrayList<DungeonGateConditionDefinition>();

    public String id() {
        return this.id;
    }

    public String fromAreaId() {
        return this.fromAreaId;
    }

    public String toAreaId() {
        return this.toAreaId;
    }

    public DungeonBox triggerArea() {
        return this.triggerArea;
    }

    /**
     * Returns the live list, so conditions can also be appended in place.
     */
    public List<DungeonGateConditionDefinition> conditions() {
        return this.conditions;
    }

    public static DungeonGateDefinition create(String id, String fromAreaId, String toAreaId) {
        DungeonGateDefinition definition = new DungeonGateDefinition();
        definition.id = id;
        definition.fromAreaId = fromAreaId;
        definition.toAreaId = toAreaId;
        return definition;
    }

    public void setFromAreaId(String fromAreaId) {
        this.fromAreaId = fromAreaId;
    }

    public void setToAreaId(String toAreaId) {
        this.toAreaId = toAreaId;
    }

    public void setTriggerArea(DungeonBox triggerArea) {
        this.triggerArea = triggerArea;
    }

    public void setConditions(List<DungeonGateConditionDefinition> conditions) {
        // Stores a copy, so later edits to the argument don't reach this gate. Null is not
        // accepted, because the ArrayList copy constructor throws NullPointerException.
        this.conditions = new ArrayList<DungeonGateConditionDefinition>(conditions);
    }
}
