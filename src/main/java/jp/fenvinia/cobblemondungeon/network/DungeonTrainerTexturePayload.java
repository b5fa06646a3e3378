/*
 * Carries an NPC entity's UUID and a texture resource string as a network payload. CODEC writes
 * the UUID then the string and rebuilds the record through its constructor, and method_56479
 * returns the shared TYPE id.
 */
package jp.fenvinia.cobblemondungeon.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record DungeonTrainerTexturePayload(UUID entityUuid, String textureResource) implements class_8710 {

	public static final class_8710.class_9154<DungeonTrainerTexturePayload> TYPE = new class_8710.class_9154<>(
			class_2960.method_60655("cobblemondungeon", "dungeon_trainer_texture"));

	/**
	 * Wire order is UUID first, then texture string.
	 */
	public static final class_9139<class_9129, DungeonTrainerTexturePayload> CODEC = class_9139.method_56435(
			class_4844.field_48453, DungeonTrainerTexturePayload::entityUuid,
			class_9135.field_48554, DungeonTrainerTexturePayload::textureResource,
			DungeonTrainerTexturePayload::new);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
