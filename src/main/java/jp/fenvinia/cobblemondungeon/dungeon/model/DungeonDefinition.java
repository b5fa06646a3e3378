/*
 * Describes one dungeon: its world, entry, exit and bounds, heal and cooldown counts, battle-level
 * rules, rewards, join conditions, areas, gates, flow area ids, trainer pools, and join NPC and UI
 * data. List getters return the live list. List setters store a copy of their argument, or an
 * empty list for null, so later edits to the caller's list are not seen here. Numeric setters
 * clamp their input. Several getters replace a null field with a default before returning it, so
 * those getters never return null. registryId and joinUi are transient, so serialization skips
 * them.
 */
package jp.fenvinia.cobblemondungeon.dungeon.model;

import net.minecraft.class_2960;

public class DungeonDefinition {
	/**
	 * Not serialized; id() falls back to it when id is null or blank.
	 */
	private transient class_2960 registryId;
	private String id;
	/**
	 * Used when nothing else is given; create() overwrites it with its argument, which may be
	 * null.
	 */
	private String world = "minecraft:overworld";
	private DungeonPosition entry;
	private DungeonPosition exit;
	private DungeonBox bounds;
	/**
	 * Starts at 1; setHealCount never stores less than 0.
	 */
	private int healCount = 1;
	private int joinCooldownSeconds = 0;
	private int clearRewardRollCount = 0;
	/**
	 * Read through battleLevelMode(), which maps a null field to NORMAL.
	 */
	private DungeonBattleLevelMode battleLevelMode = DungeonBattleLevelMode.NORMAL;
	/**
	 * Kept within [-100, 100] by its setter.
	 */
	private int relativeLevelOffset = 0;
	/**
	 * Kept within [1, 100] by its setter; 50 until changed.
	 */
	private int fixedLevel = 50;
	private boolean disableExperience = false;
	private boolean storeInventoryOnJoin = false;
	private java.util.List<DungeonItemRewardDefinition> clearRewards = new java.util.ArrayList<>();
	private java.util.List<DungeonPokemonRewardDefinition> clearPokemonRewards = new java.util.ArrayList<>();
	private java.util.List<DungeonJoinConditionDefinition> joinConditions = new java.util.ArrayList<>();
	private java.util.List<DungeonAreaDefinition> areas = new java.util.ArrayList<>();
	private java.util.List<DungeonGateDefinition> gates = new java.util.ArrayList<>();
	/**
	 * Read through flowAreaIds(), which swaps a null field for an empty list.
	 */
	private java.util.List<String> flowAreaIds = new java.util.ArrayList<>();
	private java.util.List<DungeonTrainerPartyDefinition> mobTrainerPool = new java.util.ArrayList<>();
	private java.util.List<DungeonTrainerPartyDefinition> minibossTrainerPool = new java.util.ArrayList<>();
	private java.util.List<DungeonTrainerPartyDefinition> bossTrainerPool = new java.util.ArrayList<>();
	private java.util.List<DungeonTrainerDefinition> trainers = new java.util.ArrayList<>();
	private String description;
	private DungeonJoinNpcDefinition joinNpc = DungeonJoinNpcDefinition.create();
	/**
	 * Transient like registryId; joinUi() recreates it when it is null.
	 */
	private transient DungeonJoinUiDefinition joinUi = DungeonJoinUiDefinition.create();

	public void setRegistryId(class_2960 registryId) {
		this.registryId = registryId;
	}

	public class_2960 registryId() {
		return registryId;
	}

	public String id() {
		// Precondition: when id is null or blank, setRegistryId must have been called first, or
		// registryId.toString() throws NullPointerException. Example: an id of "  " with registry
		// id x returns x's string form.
		return this.id != null && !this.id.isBlank() ? this.id : this.registryId.toString();
	}

	public String world() {
		return world;
	}

	public DungeonPosition entry() {
		return entry;
	}

	public DungeonPosition exit() {
		return exit;
	}

	public DungeonBox bounds() {
		return bounds;
	}

	public int healCount() {
		return healCount;
	}

	public int joinCooldownSeconds() {
		return joinCooldownSeconds;
	}

	public int clearRewardRollCount() {
		return clearRewardRollCount;
	}

	public DungeonBattleLevelMode battleLevelMode() {
		// Also maps null to NORMAL, which covers a null written without going through the setter.
		return this.battleLevelMode == null ? DungeonBattleLevelMode.NORMAL : this.battleLevelMode;
	}

	public int relativeLevelOffset() {
		return relativeLevelOffset;
	}

	public int fixedLevel() {
		return fixedLevel;
	}

	public boolean disableExperience() {
		return disableExperience;
	}

	public boolean storeInventoryOnJoin() {
		return storeInventoryOnJoin;
	}

	public java.util.List<DungeonItemRewardDefinition> clearRewards() {
		return clearRewards;
	}

	public java.util.List<DungeonPokemonRewardDefinition> clearPokemonRewards() {
		// Replaces a null field with an empty list and keeps it, so later calls return that same
		// list.
		if (this.clearPokemonRewards == null) {
			this.clearPokemonRewards = new java.util.ArrayList<>();
		}
		return this.clearPokemonRewards;
	}

	public java.util.List<DungeonJoinConditionDefinition> joinConditions() {
		return joinConditions;
	}

	public java.util.List<DungeonAreaDefinition> areas() {
		return areas;
	}

	public java.util.List<DungeonGateDefinition> gates() {
		return gates;
	}

	public java.util.List<String> flowAreaIds() {
		// Same lazy replacement as clearPokemonRewards(): null becomes a stored empty list.
		if (this.flowAreaIds == null) {
			this.flowAreaIds = new java.util.ArrayList<>();
		}
		return this.flowAreaIds;
	}

	public java.util.List<DungeonTrainerPartyDefinition> mobTrainerPool() {
		return mobTrainerPool;
	}

	public java.util.List<DungeonTrainerPartyDefinition> minibossTrainerPool() {
		return minibossTrainerPool;
	}

	public java.util.List<DungeonTrainerPartyDefinition> bossTrainerPool() {
		return bossTrainerPool;
	}

	public java.util.List<DungeonTrainerDefinition> trainers() {
		return trainers;
	}

	public String description() {
		return description;
	}

	public DungeonJoinNpcDefinition joinNpc() {
		// Creates and stores an empty NPC definition when the field is null, so the result is
		// never null.
		if (this.joinNpc == null) {
			this.joinNpc = DungeonJoinNpcDefinition.create();
		}
		return this.joinNpc;
	}

	public DungeonJoinUiDefinition joinUi() {
		// Same lazy default as joinNpc(), needed because the transient field may be null.
		if (this.joinUi == null) {
			this.joinUi = DungeonJoinUiDefinition.create();
		}
		return this.joinUi;
	}

	/**
	 * Builds a definition with fresh empty lists and default level settings. registryId, entry,
	 * exit, bounds and description stay null, healCount keeps its default of 1, and joinUi keeps
	 * its initializer value.
	 */
	public static DungeonDefinition create(String id, String world) {
		DungeonDefinition definition = new DungeonDefinition();
		definition.id = id;
		definition.world = world;
		definition.clearRewards = new java.util.ArrayList<>();
		definition.clearPokemonRewards = new java.util.ArrayList<>();
		definition.joinConditions = new java.util.ArrayList<>();
		definition.areas = new java.util.ArrayList<>();
		definition.gates = new java.util.ArrayList<>();
		definition.flowAreaIds = new java.util.ArrayList<>();
		definition.mobTrainerPool = new java.util.ArrayList<>();
		definition.minibossTrainerPool = new java.util.ArrayList<>();
		definition.bossTrainerPool = new java.util.ArrayList<>();
		definition.trainers = new java.util.ArrayList<>();
		definition.joinNpc = DungeonJoinNpcDefinition.create();
		definition.battleLevelMode = DungeonBattleLevelMode.NORMAL;
			definition.relativeLevelOffset = 0;
			definition.fixedLevel = 50;
			definition.disableExperience = false;
			definition.storeInventoryOnJoin = false;
		return definition;
	}

	public void setEntry(DungeonPosition entry) {
		this.entry = entry;
	}

	public void setExit(DungeonPosition exit) {
		this.exit = exit;
	}

	public void setBounds(DungeonBox bounds) {
		this.bounds = bounds;
	}

	public void setHealCount(int healCount) {
		// Negative input is stored as 0, e.g. -3 becomes 0.
		this.healCount = Math.max(0, healCount);
	}

	public void setJoinCooldownSeconds(int joinCooldownSeconds) {
		// Negative input is stored as 0.
		this.joinCooldownSeconds = Math.max(0, joinCooldownSeconds);
	}

	public void setClearRewardRollCount(int clearRewardRollCount) {
		// Negative input is stored as 0, so a roll count is never below zero.
		this.clearRewardRollCount = Math.max(0, clearRewardRollCount);
	}

	public void setBattleLevelMode(DungeonBattleLevelMode battleLevelMode) {
		// A null mode is stored as NORMAL.
		this.battleLevelMode = battleLevelMode == null ? DungeonBattleLevelMode.NORMAL : battleLevelMode;
	}

	public void setRelativeLevelOffset(int relativeLevelOffset) {
		// Clamps to [-100, 100]: 150 becomes 100, and -250 becomes -100.
		this.relativeLevelOffset = Math.max(-100, Math.min(100, relativeLevelOffset));
	}

	public void setFixedLevel(int fixedLevel) {
		// Clamps to [1, 100]: 0 becomes 1, and 120 becomes 100.
		this.fixedLevel = Math.max(1, Math.min(100, fixedLevel));
	}

	public void setDisableExperience(boolean disableExperience) {
		this.disableExperience = disableExperience;
	}

	public void setStoreInventoryOnJoin(boolean storeInventoryOnJoin) {
		this.storeInventoryOnJoin = storeInventoryOnJoin;
	}

	public void setClearRewards(java.util.List<DungeonItemRewardDefinition> clearRewards) {
		// Stores a copy, or an empty list for null, so the caller can keep changing its list
		// without affecting this definition.
		this.clearRewards = clearRewards == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(clearRewards);
	}

	public void setClearPokemonRewards(java.util.List<DungeonPokemonRewardDefinition> clearPokemonRewards) {
		this.clearPokemonRewards = clearPokemonRewards == null
				? new java.util.ArrayList<>()
				: new java.util.ArrayList<>(clearPokemonRewards);
	}

	public void setMobTrainerPool(java.util.List<DungeonTrainerPartyDefinition> mobTrainerPool) {
		this.mobTrainerPool = mobTrainerPool == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(mobTrainerPool);
	}

	public void setMinibossTrainerPool(java.util.List<DungeonTrainerPartyDefinition> minibossTrainerPool) {
		this.minibossTrainerPool = minibossTrainerPool == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(minibossTrainerPool);
	}

	public void setBossTrainerPool(java.util.List<DungeonTrainerPartyDefinition> bossTrainerPool) {
		this.bossTrainerPool = bossTrainerPool == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(bossTrainerPool);
	}

	public void setJoinConditions(java.util.List<DungeonJoinConditionDefinition> joinConditions) {
		this.joinConditions = joinConditions == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(joinConditions);
	}

	public void setFlowAreaIds(java.util.List<String> flowAreaIds) {
		// Same copy rule as the other list setters; null becomes an empty list.
		this.flowAreaIds = flowAreaIds == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(flowAreaIds);
	}

	public void setWorld(String world) {
		// Stored as given, null included, and world() returns it unchanged.
		this.world = world;
	}

	public void setId(String id) {
		// A null or blank id makes id() fall back to registryId.
		this.id = id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setJoinNpc(DungeonJoinNpcDefinition joinNpc) {
		// Null is replaced by a fresh empty NPC definition.
		this.joinNpc = joinNpc == null ? DungeonJoinNpcDefinition.create() : joinNpc;
	}

	public void setJoinUi(DungeonJoinUiDefinition joinUi) {
		// Null is replaced by a fresh empty UI definition.
		this.joinUi = joinUi == null ? DungeonJoinUiDefinition.create() : joinUi;
	}
}
