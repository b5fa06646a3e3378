// Stand-in for Cobblemon's Moves, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.moves;

public final class Moves {
    public static MoveTemplate getByNameOrDummy(String a0) { return null; }
}
