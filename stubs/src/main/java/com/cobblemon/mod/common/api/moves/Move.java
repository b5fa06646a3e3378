// Stand-in for Cobblemon's Move, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.moves;

public class Move {
    private final String name;

    Move(String name) {
        this.name = name;
    }

    /** The move's id, e.g. thunderbolt. */
    public String getName() {
        return this.name;
    }
}
