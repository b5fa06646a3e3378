/*
 * Holds one dungeon area: its id and type (EXPLORE unless set), its bounds and spawn position, a
 * heal count, and a list of explore slots. create() sets only id and type, and the setters fill in
 * the rest.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

public class DungeonAreaDefinition {
	private String id;
	private DungeonAreaType type = DungeonAreaType.EXPLORE;
	private DungeonBox bounds;
	private DungeonPosition spawn;
	private int healCount = 0;
	private java.util.List<DungeonExploreSlotDefinition> exploreSlots = new java.util.ArrayList<>();

	public String id() {
		return id;
	}

	public DungeonAreaType type() {
		return type;
	}

	public DungeonBox bounds() {
		return bounds;
	}

	public DungeonPosition spawn() {
		return spawn;
	}

	public int healCount() {
		return healCount;
	}

	/**
	 * Returns the live list, so callers add or remove slots in place.
	 */
	public java.util.List<DungeonExploreSlotDefinition> exploreSlots() {
		return exploreSlots;
	}

	public static DungeonAreaDefinition create(String id, DungeonAreaType type) {
		DungeonAreaDefinition definition = new DungeonAreaDefinition();
		definition.id = id;
		definition.type = type;
		return definition;
	}

	public void setType(DungeonAreaType type) {
		this.type = type;
	}

	public void setBounds(DungeonBox bounds) {
		this.bounds = bounds;
	}

	public void setSpawn(DungeonPosition spawn) {
		this.spawn = spawn;
	}

	public void setHealCount(int healCount) {
		// Negative counts are stored as 0, e.g. -2 becomes 0.
		this.healCount = Math.max(0, healCount);
	}
}
