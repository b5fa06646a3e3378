// Stand-in for the Fabric permissions API's Permissions, not served here: only the members the mod and the host console use.
package me.lucko.fabric.api.permissions.v0;

import net.minecraft.class_2168;
import net.minecraft.class_2172;

/**
 * No permission provider runs in the host, so no node is ever decided by one: every check
 * answers with its fallback, as the real API does without a provider.
 */
public interface Permissions {
    /** Without a provider: the given default. */
    static boolean check(class_2172 source, String permission, boolean defaultValue) {
        return defaultValue;
    }

    /** Without a provider: whether the source has the given operator level. */
    static boolean check(class_2172 source, String permission, int defaultRequiredLevel) {
        return source instanceof class_2168 serverSource && serverSource.standin$hasPermissionLevel(defaultRequiredLevel);
    }
}
