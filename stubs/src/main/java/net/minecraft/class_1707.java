// Stand-in for Minecraft 1.21.1's GenericContainerScreenHandler (intermediary class_1707), not served here: only the members the mod and the host console use.
package net.minecraft;

import standin.host.HostOutput;

/**
 * A chest menu: rows of 9 slots over an inventory, then the player's 27 main slots and 9 hotbar
 * slots. Taking a stack out of the chest part puts it into the player's inventory.
 */
public class class_1707 extends class_1703 {
    private final class_1263 inventory;
    private final class_1661 playerInventory;
    private final int rows;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        this.inventory = inventory;
        this.playerInventory = playerInventory;
        this.rows = rows;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                this.method_7621(new class_1735(inventory, column + row * 9, 8 + column * 18, 18 + row * 18));
            }
        }
        int top = 18 + rows * 18 + 14;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.method_7621(new class_1735(playerInventory, column + row * 9 + 9, 8 + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.method_7621(new class_1735(playerInventory, column, 8 + column * 18, top + 58));
        }
    }

    /** createGeneric9x3(syncId, playerInventory, inventory) */
    public static class_1707 method_19245(int syncId, class_1661 playerInventory, class_1263 inventory) {
        return new class_1707(class_3917.field_17326, syncId, playerInventory, inventory, class_3917.field_17326.rows());
    }

    /** createGeneric9x6(syncId, playerInventory, inventory) */
    public static class_1707 method_19247(int syncId, class_1661 playerInventory, class_1263 inventory) {
        return new class_1707(class_3917.field_17327, syncId, playerInventory, inventory, class_3917.field_17327.rows());
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    /**
     * Moves a chest stack into the player's inventory (what does not fit stays) and prints
     * {@code [inventory] + <count> <name>}. The player's own slots stay as they are.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int slotIndex) {
        if (slotIndex < 0 || slotIndex >= this.rows * 9) {
            return class_1799.field_8037;
        }
        class_1735 slot = this.standin$slots().get(slotIndex);
        class_1799 stack = slot.standin$getStack();
        if (stack.method_7960()) {
            return class_1799.field_8037;
        }
        class_1799 moving = stack.method_7972();
        this.playerInventory.method_7394(moving);
        int moved = stack.method_7947() - moving.method_7947();
        if (moved <= 0) {
            return class_1799.field_8037;
        }
        slot.setStack(moving.method_7960() ? class_1799.field_8037 : moving);
        HostOutput.line("[inventory] + " + moved + " " + stack.standin$name().getString());
        class_1799 taken = stack.method_7972();
        taken.setCount(moved);
        return taken;
    }
}
