// Stand-in for Minecraft 1.21.1's ItemStack (intermediary class_1799), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** An item, a count and data components (custom name, lore, custom data). */
public final class class_1799 implements class_9322 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799(class_1802.AIR, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    /** A stack of one; anything that is not an item (a block) gives an empty stack. */
    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item instanceof class_1792 asItem ? asItem : class_1802.AIR;
        this.count = count;
    }

    /** isOf(item) */
    public boolean method_31574(class_1792 item) {
        return this.item == item;
    }

    /** set(type, value): returns the previous value; a null value removes the component. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) (value == null ? this.components.remove(type) : this.components.put(type, value));
    }

    /** get(type): null when the component is not set. */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) this.components.get(type);
    }

    /** getItem(): AIR for an empty stack. */
    public class_1792 method_7909() {
        return this.method_7960() ? class_1802.AIR : this.item;
    }

    /** getCount(): 0 for an empty stack. */
    public int method_7947() {
        return this.method_7960() ? 0 : this.count;
    }

    /** isEmpty() */
    public boolean method_7960() {
        return this == field_8037 || this.item == class_1802.AIR || this.count <= 0;
    }

    /** copy(): an independent stack with the same item, count and components. */
    public class_1799 method_7972() {
        if (this.method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(this.item, this.count);
        copy.components.putAll(this.components);
        return copy;
    }

    /** Host: the name a player sees: the custom name if set, else the item's translated name. */
    public class_2561 standin$name() {
        class_2561 custom = this.method_57824(class_9334.field_49631);
        return custom != null ? custom : this.item.name();
    }

    void setCount(int count) {
        if (this != field_8037) {
            this.count = count;
        }
    }

    /** Same item and same components, so the two can share one stack. */
    boolean canStackWith(class_1799 other) {
        return this.item == other.item && this.components.equals(other.components);
    }

    @Override
    public String toString() {
        return this.method_7947() + " " + this.method_7909();
    }
}
