// Stand-in for Cobblemon's MoveSet, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.moves;

import java.util.List;

public class MoveSet {
    public void clear() {}
    public List<Move> getMoves() { return null; }
    public void setMove(int a0, Move a1) {}
}
