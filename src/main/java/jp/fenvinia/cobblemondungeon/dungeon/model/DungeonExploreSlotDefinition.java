/*
 * Describes one NPC placement in an explore area: its name, NPC class, texture, trigger kind,
 * position, vision range and angle, facing, rotation schedule and a skill value. The defaults are
 * a VISION trigger, range 6.0, angle 75.0, skill 3, an interval of 0 and empty rotation lists.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

public class DungeonExploreSlotDefinition {
	private String id;
	private String displayName;
	private String npcClass = "cobblemon:standard";
	private String texture;
	/**
	 * Defaults to VISION; setTrigger stores whatever it is given, null included.
	 */
	private DungeonEncounterTriggerType trigger = DungeonEncounterTriggerType.VISION;
	private DungeonPosition position;
	private double visionRange = 6.0D;
	private double visionAngle = 75.0D;
	private boolean visionVisible = false;
	private String facing;
	/**
	 * Is 0 until set, and setRotationIntervalTicks stores any value unchanged, with no clamping.
	 */
	private int rotationIntervalTicks = 0;
	private java.util.List<String> rotationDirections = new java.util.ArrayList<>();
	private java.util.List<Float> rotationYaws = new java.util.ArrayList<>();
	private int skill = 3;

	public String id() {
		return id;
	}

	public String displayName() {
		return displayName;
	}

	public String npcClass() {
		return npcClass;
	}

	public String texture() {
		return texture;
	}

	public DungeonEncounterTriggerType trigger() {
		return trigger;
	}

	public DungeonPosition position() {
		return position;
	}

	public double visionRange() {
		return visionRange;
	}

	public double visionAngle() {
		return visionAngle;
	}

	public boolean visionVisible() {
		return visionVisible;
	}

	public String facing() {
		return facing;
	}

	public int rotationIntervalTicks() {
		return rotationIntervalTicks;
	}

	/**
	 * Returns the live list, so edits change this slot directly.
	 */
	public java.util.List<String> rotationDirections() {
		return rotationDirections;
	}

	public java.util.List<Float> rotationYaws() {
		return rotationYaws;
	}

	public int skill() {
		return skill;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setTexture(String texture) {
		this.texture = texture;
	}

	public void setTrigger(DungeonEncounterTriggerType trigger) {
		this.trigger = trigger;
	}

	public void setPosition(DungeonPosition position) {
		this.position = position;
	}

	public void setVisionVisible(boolean visionVisible) {
		this.visionVisible = visionVisible;
	}

	public void setRotationIntervalTicks(int rotationIntervalTicks) {
		this.rotationIntervalTicks = rotationIntervalTicks;
	}

	public void setRotationDirections(java.util.List<String> rotationDirections) {
		// Copies the argument, so it must not be null: the ArrayList copy constructor throws
		// NullPointerException on null.
		this.rotationDirections = new java.util.ArrayList<>(rotationDirections);
	}

	public void setRotationYaws(java.util.List<Float> rotationYaws) {
		// Same copy rule as setRotationDirections; a null argument is not accepted.
		this.rotationYaws = new java.util.ArrayList<>(rotationYaws);
	}
}
