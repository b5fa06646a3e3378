// Stand-in for Minecraft 1.21.1's NbtList (intermediary class_2499), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** An NBT list; a java.util list of elements. */
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();

    public class_2499() {}

    @Override
    public boolean add(class_2520 element) {
        return this.elements.add(element);
    }

    @Override
    public class_2520 get(int index) {
        return this.elements.get(index);
    }

    /** getCompound(index): the compound at the index, or a new empty one when it is missing or not a compound. */
    public class_2487 method_10602(int index) {
        return index >= 0 && index < this.elements.size() && this.elements.get(index) instanceof class_2487 compound ? compound : new class_2487();
    }

    @Override
    public int size() {
        return this.elements.size();
    }

    /** A deep copy. */
    class_2499 copy() {
        class_2499 copy = new class_2499();
        this.elements.forEach(element -> copy.elements.add(class_2487.copyOf(element)));
        return copy;
    }
}
