// Stand-in for Cobblemon's Moves, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.moves;

import java.util.Locale;

/** No move data exists: every name is a move; only a blank name gives the dummy. */
public final class Moves {
    private Moves() {}

    public static MoveTemplate getByNameOrDummy(String name) {
        String id = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        return new MoveTemplate(id.isEmpty() ? "dummy" : id);
    }
}
