package jp.fenvinia.cobblemondungeon.dungeon.model;

import java.util.Locale;

/**
 * The four directions a trainer can face, with Minecraft's yaw for each: yaw 0 faces south (+Z)
 * and yaw 90 faces west (-X).
 */
public enum DungeonFacing {
    NORTH(180.0f),
    EAST(-90.0f),
    SOUTH(0.0f),
    WEST(90.0f);

    private final float yaw;

    DungeonFacing(float yaw) {
        this.yaw = yaw;
    }

    public float yaw() {
        return this.yaw;
    }

    /**
     * Case-insensitive; null for a null, blank or unknown name, so callers can fall back to a yaw.
     */
    public static DungeonFacing fromName(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * The nearest of the four directions, for any yaw. For example, 100 gives WEST and -100
     * gives EAST.
     */
    public static DungeonFacing fromYaw(float yaw) {
        int quarter = Math.floorMod(Math.round(yaw / 90.0f), 4);
        return switch (quarter) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }
}
