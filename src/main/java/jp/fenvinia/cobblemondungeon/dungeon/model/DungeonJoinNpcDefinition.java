/*
 * Holds the join NPC's entity UUID as a string, plus its display name and position; create()
 * returns an instance with all three null.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

public class DungeonJoinNpcDefinition {
	/**
	 * Kept as a string; nothing here checks that it parses as a UUID.
	 */
	private String entityUuid;
	private String displayName;
	private DungeonPosition position;

	public String entityUuid() {
		return this.entityUuid;
	}

	public String displayName() {
		return this.displayName;
	}

	public DungeonPosition position() {
		return this.position;
	}

	public static DungeonJoinNpcDefinition create() {
		return new DungeonJoinNpcDefinition();
	}

	public void setEntityUuid(String entityUuid) {
		this.entityUuid = entityUuid;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setPosition(DungeonPosition position) {
		this.position = position;
	}
}
