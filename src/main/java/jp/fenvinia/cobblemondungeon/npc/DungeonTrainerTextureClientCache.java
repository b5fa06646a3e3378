/*
 * Keeps a thread-safe map from entity UUID to texture resource string that callers fill with put,
 * read with get and empty with clear. A blank or null string removes the entry, so get returns an
 * empty string both for unknown entities and for cleared ones.
 */
package jp.fenvinia.cobblemondungeon.npc;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DungeonTrainerTextureClientCache {

	private static final Map<UUID, String> TEXTURES = new ConcurrentHashMap<>();

	private DungeonTrainerTextureClientCache() {
	}

	public static void put(UUID entityUuid, String textureResource) {
		// Storing blanks would be indistinguishable from a missing entry in get, so they remove
		// the entry instead.
		if (textureResource == null || textureResource.isBlank()) {
			TEXTURES.remove(entityUuid);
			return;
		}
		TEXTURES.put(entityUuid, textureResource);
	}

	public static String get(UUID entityUuid) {
		return TEXTURES.getOrDefault(entityUuid, "");
	}

	public static void clear() {
		TEXTURES.clear();
	}
}
