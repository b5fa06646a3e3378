/*
 * Holds NBT_KEY and a String-typed tracked data key, TEXTURE_RESOURCE, registered on NPCEntity
 * when this class is initialized. Calling initialize has no effect beyond loading the class, which
 * runs that static registration.
 */
package jp.fenvinia.cobblemondungeon.npc;

import com.cobblemon.mod.common.entity.npc.NPCEntity;

import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

public final class DungeonTrainerTextureSync {

	public static final String NBT_KEY = "CobblemonDungeonTrainerTexture";
	/**
	 * Created once in the static initializer, so every use shares this one key.
	 */
	public static final class_2940<String> TEXTURE_RESOURCE =
			class_2945.method_12791(NPCEntity.class, class_2943.field_13326);

	private DungeonTrainerTextureSync() {
	}

	public static void initialize() {
	}
}
