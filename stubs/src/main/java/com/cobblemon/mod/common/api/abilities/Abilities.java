// Stand-in for Cobblemon's Abilities, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.abilities;

import java.util.Locale;

/** No ability data exists: every name is an ability; only a blank name gives the dummy. */
public final class Abilities {
    private Abilities() {}

    /** The template for the name (lower-cased, any "namespace:" dropped), or "dummy" for a blank one. */
    public static AbilityTemplate getOrDummy(String name) {
        String id = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        id = id.substring(id.indexOf(':') + 1);
        return new AbilityTemplate(id.isEmpty() ? "dummy" : id);
    }
}
