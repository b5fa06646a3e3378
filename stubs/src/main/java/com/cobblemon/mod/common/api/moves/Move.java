// Stand-in for Cobblemon's Move, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.moves;

public class Move {
    public String getName() { return null; }
}
