// Stand-in for Minecraft 1.21.1's SimpleInventory (intermediary class_1277), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.Arrays;

/** A fixed number of slots, all empty at first. */
public class class_1277 implements class_1263 {
    private final class_1799[] stacks;

    public class_1277(int size) {
        this.stacks = new class_1799[size];
        Arrays.fill(this.stacks, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return this.stacks.length;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < this.stacks.length ? this.stacks[slot] : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = this.method_5438(slot);
        if (!stack.method_7960()) {
            this.stacks[slot] = class_1799.field_8037;
        }
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        this.stacks[slot] = stack == null ? class_1799.field_8037 : stack;
    }

    @Override
    public void method_5448() {
        Arrays.fill(this.stacks, class_1799.field_8037);
    }
}
