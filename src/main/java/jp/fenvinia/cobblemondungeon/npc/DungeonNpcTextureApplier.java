/*
 * Sets the skin of a Cobblemon NPC from a texture path, records the resolved resource id on the
 * NPC through DungeonTrainerTextureHolder, and falls back to the bundled Steve texture on failure.
 * applyTexture resolves the path to an identifier, tries to read that file's bytes from this
 * class's class loader, and then applies either the raw bytes or a placeholder texture. Each route
 * removes both model aspects, adds "model-default", writes the tracked texture value and calls
 * updateAspects, in that order.
 */
package jp.fenvinia.cobblemondungeon.npc;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.npc.NPCPlayerModelType;
import com.cobblemon.mod.common.entity.npc.NPCPlayerTexture;

import java.io.IOException;
import java.io.InputStream;

import jp.fenvinia.cobblemondungeon.Cobblemondungeon;

import net.minecraft.class_2960;

public final class DungeonNpcTextureApplier {

	/**
	 * Fallback skin, read from the classpath like any bundled texture.
	 */
	private static final class_2960 DEFAULT_TEXTURE = class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png");

	private DungeonNpcTextureApplier() {
	}

	/**
	 * npc must implement DungeonTrainerTextureHolder; the cast runs before the try block, so a
	 * failing cast is not turned into the fallback.
	 */
	public static void applyTexture(NPCEntity npc, String texturePath, String debugName) {
		DungeonTrainerTextureHolder dungeonHolder = (DungeonTrainerTextureHolder) npc;
		// A null or blank path clears the recorded id and unloads the texture instead of trying to
		// resolve anything.
		if (texturePath == null || texturePath.isBlank()) {
			dungeonHolder.cobblemondungeon$setTrainerTextureResource("");
			npc.unloadTexture();
			return;
		}

		try {
			class_2960 textureId = resolveTextureResource(texturePath);
			// The id is recorded before loading, so it stays set even when only the placeholder
			// texture can be applied.
			dungeonHolder.cobblemondungeon$setTrainerTextureResource(textureId.toString());
			byte[] data = tryLoadTextureBytes(textureId);
			if (data != null) {
				applyNativeTexture(npc, data);
			} else {
				// When the bytes aren't on the classpath, a placeholder texture goes in and the id
				// recorded just above is left to describe the texture.
				applyResourceBackedTexture(npc);
			}
		} catch (Exception e) {
			Cobblemondungeon.LOGGER.warn("Failed to configure NPC texture '{}' for {}", texturePath, debugName, e);
			applyFallbackTexture(npc, dungeonHolder, debugName);
		}
	}

	private static class_2960 resolveTextureResource(String texturePath) {
		String normalizedPath = texturePath.trim();
		if (normalizedPath.startsWith("/")) {
			normalizedPath = normalizedPath.substring(1);
		}
		// A path such as "/assets/cobblemondungeon/textures/npc/a.png", after losing its leading
		// slash, splits into "assets", "cobblemondungeon" and "textures/npc/a.png", giving
		// namespace cobblemondungeon and path textures/npc/a.png; "assets/x" has only two parts
		// and is rejected.
		if (normalizedPath.startsWith("assets/")) {
			String[] parts = normalizedPath.split("/", 3);
			if (parts.length < 3) {
				throw new IllegalArgumentException("Invalid bundled texture path: " + texturePath);
			}
			return class_2960.method_60655(parts[1], parts[2]);
		}
		// Any other path is parsed as a namespace:path identifier.
		return class_2960.method_60654(normalizedPath);
	}

	private static byte[] loadTextureBytes(class_2960 textureResource) throws IOException {
		// Reverses resolveTextureResource, e.g. cobblemondungeon:textures/npc/a.png becomes
		// "assets/cobblemondungeon/textures/npc/a.png".
		String classpathLocation = "assets/" + textureResource.method_12836() + "/" + textureResource.method_12832();
		try (InputStream stream = DungeonNpcTextureApplier.class.getClassLoader().getResourceAsStream(classpathLocation)) {
			if (stream == null) {
				throw new IOException("Missing classpath texture: " + classpathLocation);
			}
			return stream.readAllBytes();
		}
	}

	/**
	 * A missing or unreadable file becomes null, so applyTexture can choose the placeholder route
	 * instead of the fallback.
	 */
	private static byte[] tryLoadTextureBytes(class_2960 textureResource) {
		try {
			return loadTextureBytes(textureResource);
		} catch (IOException ignored) {
			return null;
		}
	}

	private static void applyNativeTexture(NPCEntity npc, byte[] data) {
		npc.getAppliedAspects().remove("model-default");
		npc.getAppliedAspects().remove("model-slim");
		npc.getAppliedAspects().add("model-" + NPCPlayerModelType.DEFAULT.name().toLowerCase());
		npc.method_5841().method_12778(NPCEntity.Companion.getNPC_PLAYER_TEXTURE(), new NPCPlayerTexture(data, NPCPlayerModelType.DEFAULT));
		npc.updateAspects();
	}

	private static void applyResourceBackedTexture(NPCEntity npc) {
		npc.getAppliedAspects().remove("model-default");
		npc.getAppliedAspects().remove("model-slim");
		npc.getAppliedAspects().add("model-" + NPCPlayerModelType.DEFAULT.name().toLowerCase());
		npc.method_5841().method_12778(
				NPCEntity.Companion.getNPC_PLAYER_TEXTURE(),
				new NPCPlayerTexture(new byte[]{0}, NPCPlayerModelType.NONE));
		npc.updateAspects();
	}

	private static void applyFallbackTexture(NPCEntity npc, DungeonTrainerTextureHolder dungeonHolder, String debugName) {
		try {
			byte[] fallbackData = loadTextureBytes(DEFAULT_TEXTURE);
			// The recorded id is switched to the fallback only once its bytes have loaded.
			dungeonHolder.cobblemondungeon$setTrainerTextureResource(DEFAULT_TEXTURE.toString());
			applyNativeTexture(npc, fallbackData);
		} catch (Exception fallbackError) {
			Cobblemondungeon.LOGGER.warn("Failed to apply fallback NPC texture for {}", debugName, fallbackError);
			// When even the fallback fails, the NPC ends in the same cleared state as a blank
			// path.
			dungeonHolder.cobblemondungeon$setTrainerTextureResource("");
			npc.unloadTexture();
		}
	}
}
