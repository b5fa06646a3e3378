/*
 * Lets code set and read a trainer texture resource string on an object that implements it;
 * DungeonNpcTextureApplier casts NPCEntity instances to this type to record the resolved texture
 * id.
 */
package jp.fenvinia.cobblemondungeon.npc;

public interface DungeonTrainerTextureHolder {
	void cobblemondungeon$setTrainerTextureResource(String value);

	String cobblemondungeon$getTrainerTextureResource();
}
