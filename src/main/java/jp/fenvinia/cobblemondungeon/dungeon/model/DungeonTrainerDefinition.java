/*
 * Describes one dungeon trainer NPC: its identity and look, its area and position, its role and
 * how an encounter starts, its sight settings and optional turning schedule, the flags it grants,
 * and either a team of text entries or a single boss Pokémon. create(...) fills the required
 * fields plus a placeholder team, and the setters adjust the rest. Facing can be given as
 * direction names or as raw yaws. visionYaw() and resolvedRotationYaws() merge the two, preferring
 * names that DungeonFacing.fromName recognises. Boss HP phases and stat boost stage are clamped
 * the same way as in DungeonPokemonDefinition.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

import java.util.ArrayList;
import java.util.List;

public class DungeonTrainerDefinition {
    private String id;
    private String displayName;
    /**
     * Defaults used when a value is never set: this npc class, the MOB_CANDIDATE role, the
     * INTERACT trigger, a vision range of 6.0 and angle of 75.0, hidden vision, and skill 3.
     */
    private String npcClass = "cobblemon:standard";
    private String texture;
    private String areaId;
    private DungeonTrainerRole role = DungeonTrainerRole.MOB_CANDIDATE;
    private DungeonEncounterTriggerType trigger = DungeonEncounterTriggerType.INTERACT;
    private DungeonPosition position;
    private double visionRange = 6.0;
    private double visionAngle = 75.0;
    private boolean visionVisible = false;
    private String facing;
    /**
     * Stored as given, with no clamping.
     */
    private int rotationIntervalTicks = 0;
    /**
     * rotationDirections takes priority over rotationYaws in resolvedRotationYaws(). Both lists
     * start empty, and their setters copy the list they are given.
     */
    private List<String> rotationDirections = new ArrayList<>();
    private List<Float> rotationYaws = new ArrayList<>();
    private int skill = 3;
    private List<String> grantedFlags = new ArrayList<>();
    /**
     * Each entry is one text line giving a species and key=value options, as in the default
     * "magikarp level=5 moves=splash,tackle".
     */
    private List<String> team = new ArrayList<>();
    private DungeonPokemonDefinition cobblemonBoss;
    private int bossHpPhases = 1;
    private int bossStatBoostStage = 0;

    public String id() {
        return this.id;
    }

    public String displayName() {
        // Falls back to the id when the display name is null or blank; the result is null only if
        // the id is also null.
        return this.displayName == null || this.displayName.isBlank() ? this.id : this.displayName;
    }

    public String npcClass() {
        return this.npcClass;
    }

    public String texture() {
        return this.texture;
    }

    public String areaId() {
        return this.areaId;
    }

    public DungeonTrainerRole role() {
        return this.role;
    }

    public DungeonEncounterTriggerType trigger() {
        return this.trigger;
    }

    public DungeonPosition position() {
        return this.position;
    }

    public double visionRange() {
        return this.visionRange;
    }

    public double visionAngle() {
        return this.visionAngle;
    }

    public boolean visionVisible() {
        return this.visionVisible;
    }

    public int rotationIntervalTicks() {
        return this.rotationIntervalTicks;
    }

    public String facing() {
        return this.facing;
    }

    public List<Float> rotationYaws() {
        return this.rotationYaws;
    }

    public List<String> rotationDirections() {
        return this.rotationDirections;
    }

    public float visionYaw() {
        // A facing name that fromName recognises wins. Otherwise the position's yaw is used, or
        // 0.0 when there is no position. For example, an unrecognised facing with a position at
        // yaw 90 gives 90.
        DungeonFacing resolved = DungeonFacing.fromName(this.facing);
        if (resolved != null) {
            return resolved.yaw();
        }
        return this.position != null ? this.position.yaw() : 0.0f;
    }

    public List<Float> resolvedRotationYaws() {
        // Builds a new list on each call and skips any direction that fromName cannot parse.
        List<Float> yaws = new ArrayList<>();
        for (String direction : this.rotationDirections) {
            DungeonFacing parsed = DungeonFacing.fromName(direction);
            if (parsed != null) {
                yaws.add(parsed.yaw());
            }
        }
        // If no direction parsed, including when the list is empty, it returns the stored
        // rotationYaws list itself rather than a copy.
        if (!yaws.isEmpty()) {
            return yaws;
        }
        return this.rotationYaws;
    }

    public int skill() {
        return this.skill;
    }

    public List<String> grantedFlags() {
        return this.grantedFlags;
    }

    public List<String> team() {
        return this.team;
    }

    public DungeonPokemonDefinition cobblemonBoss() {
        return this.cobblemonBoss;
    }

    public boolean isCobblemonBoss() {
        // Counts as a boss only when cobblemonBoss exists and its species is non-null and
        // non-blank.
        return this.cobblemonBoss != null && this.cobblemonBoss.species() != null && !this.cobblemonBoss.species().isBlank();
    }

    public int bossHpPhases() {
        // Clamped to 1..10 on read, matching the setter; bossStatBoostStage below uses 0..6 the
        // same way.
        return Math.max(1, Math.min(10, this.bossHpPhases));
    }

    public int bossStatBoostStage() {
        return Math.max(0, Math.min(6, this.bossStatBoostStage));
    }

    public static DungeonTrainerDefinition create(String id, String displayName, DungeonTrainerRole role, DungeonEncounterTriggerType trigger, DungeonPosition position) {
        DungeonTrainerDefinition trainer = new DungeonTrainerDefinition();
        trainer.id = id;
        trainer.displayName = displayName;
        // Every trainer built here starts in area_1 with a one-entry placeholder team. The team is
        // a mutable ArrayList, so team() can be edited in place.
        trainer.areaId = "area_1";
        trainer.role = role;
        trainer.trigger = trigger;
        trainer.position = position;
        trainer.team = new ArrayList<>(List.of("magikarp level=5 moves=splash,tackle"));
        return trainer;
    }

    public void setPosition(DungeonPosition position) {
        this.position = position;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setNpcClass(String npcClass) {
        this.npcClass = npcClass;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }

    public void setGrantedFlags(List<String> grantedFlags) {
        // Copies the list; passing null throws NullPointerException.
        this.grantedFlags = new ArrayList<>(grantedFlags);
    }

    public void setVisionRange(double visionRange) {
        this.visionRange = visionRange;
    }

    public void setVisionAngle(double visionAngle) {
        this.visionAngle = visionAngle;
    }

    public void setVisionVisible(boolean visionVisible) {
        this.visionVisible = visionVisible;
    }

    public void setRotationIntervalTicks(int rotationIntervalTicks) {
        this.rotationIntervalTicks = rotationIntervalTicks;
    }

    public void setFacing(String facing) {
        this.facing = facing;
    }

    public void setRotationYaws(List<Float> rotationYaws) {
        this.rotationYaws = new ArrayList<>(rotationYaws);
    }

    public void setRotationDirections(List<String> rotationDirections) {
        this.rotationDirections = new ArrayList<>(rotationDirections);
    }

    public void setSkill(int skill) {
        this.skill = skill;
    }

    public void setCobblemonBoss(DungeonPokemonDefinition cobblemonBoss) {
        this.cobblemonBoss = cobblemonBoss;
    }

    public void setBossHpPhases(int bossHpPhases) {
        this.bossHpPhases = Math.max(1, Math.min(10, bossHpPhases));
    }

    public void setBossStatBoostStage(int bossStatBoostStage) {
        this.bossStatBoostStage = Math.max(0, Math.min(6, bossStatBoostStage));
    }
}
