// Stand-in for Minecraft 1.21.1's Inventory (intermediary class_1263), not served here: only the members the mod and the host console use.
package net.minecraft;

/** Numbered slots of item stacks; an empty slot holds the empty stack. */
public interface class_1263 extends class_3829 {
    /** size() */
    int method_5439();

    /** getStack(slot) */
    class_1799 method_5438(int slot);

    /** removeStack(slot): takes the whole stack out, leaving the slot empty. */
    class_1799 method_5441(int slot);

    /** setStack(slot, stack) */
    void method_5447(int slot, class_1799 stack);

    /** onClose(player): nothing to do here. */
    default void method_5432(class_1657 player) {}
}
