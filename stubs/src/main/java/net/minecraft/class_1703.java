// Stand-in for Minecraft 1.21.1's ScreenHandler (intermediary class_1703), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A menu: a list of slots the host clicks through {@link #method_7593}. The cursor is not
 * modelled: by default a shift click (or a plain left click on a slot outside the player's
 * inventory) runs quickMove on the slot.
 */
public abstract class class_1703 {
    private final List<class_1735> slots = new ArrayList<>();

    /** The type and sync id matter only to a real client, which the host does not have. */
    protected class_1703(class_3917<?> type, int syncId) {
    }

    /** onSlotClick(slot, button, actionType, player) */
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        if (slotIndex < 0 || slotIndex >= this.slots.size()) {
            return;
        }
        class_1735 slot = this.slots.get(slotIndex);
        boolean ownSlot = !(slot.standin$inventory() instanceof class_1661);
        boolean take = actionType == class_1713.field_7794 || actionType == class_1713.field_7790 && button == 0 && ownSlot;
        if (take && slot.method_7674(player)) {
            this.method_7601(player, slotIndex);
        }
    }

    /** onClosed(player): nothing is held on a cursor here, so nothing to give back. */
    public void method_7595(class_1657 player) {}

    /** canUse(player) */
    public abstract boolean method_7597(class_1657 player);

    /** quickMove(player, slot): moves the slot's stack elsewhere; returns what was moved or EMPTY. */
    public abstract class_1799 method_7601(class_1657 player, int slot);

    /** addSlot(slot): the slot gets the next slot number. */
    protected class_1735 method_7621(class_1735 slot) {
        this.slots.add(slot);
        return slot;
    }

    /** Host: the slots, by slot number. */
    public List<class_1735> standin$slots() {
        return Collections.unmodifiableList(this.slots);
    }
}
