// Stand-in for Minecraft 1.21.1's Slot (intermediary class_1735), not served here: only the members the mod and the host console use.
package net.minecraft;

/** One slot of a menu: a view on one index of an inventory. */
public class class_1735 {
    private final class_1263 inventory;
    private final int index;

    /** Slot(inventory, index, x, y): the screen position is not needed by the console. */
    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.inventory = inventory;
        this.index = index;
    }

    /** canTakeItems(player) */
    public boolean method_7674(class_1657 player) {
        return true;
    }

    /** Host: the stack in the slot. */
    public class_1799 standin$getStack() {
        return this.inventory.method_5438(this.index);
    }

    /** Host: the inventory the slot shows (a class_1661 for the player's own slots). */
    public class_1263 standin$inventory() {
        return this.inventory;
    }

    void setStack(class_1799 stack) {
        this.inventory.method_5447(this.index, stack);
    }
}
