// Stand-in for Minecraft 1.21.1's PlayerInventory (intermediary class_1661), not served here: only the members the mod and the host console use.
package net.minecraft;

/** The player's 36 main slots: 0-8 the hotbar, 9-35 the three rows above it; the selected hotbar slot (0 at first) is the held one. */
public class class_1661 implements class_1263 {
    private static final int SIZE = 36;

    /** player */
    public final class_1657 field_7546;
    private final class_1277 main = new class_1277(SIZE);
    private int selected;

    /** Host: the player's inventory, created by the player. */
    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    /** markDirty(): nothing to save here. */
    public void method_5431() {}

    @Override
    public class_1799 method_5438(int slot) {
        return this.main.method_5438(slot);
    }

    @Override
    public int method_5439() {
        return SIZE;
    }

    @Override
    public class_1799 method_5441(int slot) {
        return this.main.method_5441(slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        this.main.method_5447(slot, stack);
    }

    @Override
    public void method_5448() {
        this.main.method_5448();
    }

    /** Host: the held stack (the selected hotbar slot). */
    public class_1799 standin$selectedStack() {
        return this.method_5438(this.selected);
    }

    /** Host: puts the stack in the held slot (the selected hotbar slot). */
    public void standin$setSelectedStack(class_1799 stack) {
        this.method_5447(this.selected, stack);
    }

    /** Host: the console's `select N`, selects hotbar slot N (0-8) as the held one. */
    public void standin$select(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("hotbar slot must be 0-8: " + slot);
        }
        this.selected = slot;
    }

    /**
     * insertStack(stack): tops up stacks of the same item and components, then fills the first
     * empty slots. The given stack shrinks by what was taken; true when all of it fit.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        int max = stack.method_7909().method_7882();
        for (int slot = 0; slot < SIZE && !stack.method_7960(); slot++) {
            class_1799 present = this.method_5438(slot);
            if (!present.method_7960() && present.canStackWith(stack) && present.method_7947() < max) {
                int moved = Math.min(max - present.method_7947(), stack.method_7947());
                present.setCount(present.method_7947() + moved);
                stack.setCount(stack.method_7947() - moved);
            }
        }
        for (int slot = 0; slot < SIZE && !stack.method_7960(); slot++) {
            if (this.method_5438(slot).method_7960()) {
                int moved = Math.min(max, stack.method_7947());
                class_1799 placed = stack.method_7972();
                placed.setCount(moved);
                this.method_5447(slot, placed);
                stack.setCount(stack.method_7947() - moved);
            }
        }
        return stack.method_7960();
    }
}
