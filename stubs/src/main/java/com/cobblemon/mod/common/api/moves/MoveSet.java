// Stand-in for Cobblemon's MoveSet, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.List;

/** Four move slots. */
public class MoveSet {
    private final Move[] slots = new Move[4];

    public void clear() {
        java.util.Arrays.fill(this.slots, null);
    }

    /** The moves in slot order, empty slots left out. */
    public List<Move> getMoves() {
        List<Move> moves = new ArrayList<>();
        for (Move move : this.slots) {
            if (move != null) {
                moves.add(move);
            }
        }
        return moves;
    }

    /** Slots outside 0..3 are ignored. */
    public void setMove(int slot, Move move) {
        if (slot >= 0 && slot < this.slots.length) {
            this.slots[slot] = move;
        }
    }
}
