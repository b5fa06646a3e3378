// Stand-in for Minecraft 1.21.1's NbtCompound (intermediary class_2487), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Named NBT values. Strings, longs and UUIDs are kept as plain values; a missing or mismatched
 * key reads as "", 0, or a new empty compound/list, as in the game.
 */
public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {}

    /** getLong(key) */
    public long method_10537(String key) {
        return this.entries.get(key) instanceof Value value && value.value instanceof Long number ? number : 0L;
    }

    /** getKeys() */
    public Set<String> method_10541() {
        return this.entries.keySet();
    }

    /** putLong(key, value) */
    public void method_10544(String key, long value) {
        this.entries.put(key, new Value(value));
    }

    /** contains(key) */
    public boolean method_10545(String key) {
        return this.entries.containsKey(key);
    }

    /** getList(key, type): the list under the key (element type 10 = compounds is not checked), else a new empty list. */
    public class_2499 method_10554(String key, int type) {
        return this.entries.get(key) instanceof class_2499 list ? list : new class_2499();
    }

    /** getString(key) */
    public String method_10558(String key) {
        return this.entries.get(key) instanceof Value value && value.value instanceof String string ? string : "";
    }

    /** getCompound(key) */
    public class_2487 method_10562(String key) {
        return this.entries.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }

    /** put(key, element): returns the previous element or null. */
    public class_2520 method_10566(String key, class_2520 element) {
        return this.entries.put(key, element);
    }

    /** putString(key, value) */
    public void method_10582(String key, String value) {
        this.entries.put(key, new Value(value));
    }

    /** getUuid(key): null when no UUID is stored under the key. */
    public UUID method_25926(String key) {
        return this.entries.get(key) instanceof Value value && value.value instanceof UUID uuid ? uuid : null;
    }

    /** putUuid(key, uuid) */
    public void method_25927(String key, UUID uuid) {
        this.entries.put(key, new Value(uuid));
    }

    /** containsUuid(key) */
    public boolean method_25928(String key) {
        return this.entries.get(key) instanceof Value value && value.value instanceof UUID;
    }

    /** A deep copy. */
    class_2487 copy() {
        class_2487 copy = new class_2487();
        this.entries.forEach((key, element) -> copy.entries.put(key, copyOf(element)));
        return copy;
    }

    static class_2520 copyOf(class_2520 element) {
        if (element instanceof class_2487 compound) {
            return compound.copy();
        }
        if (element instanceof class_2499 list) {
            return list.copy();
        }
        return element;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2487 compound && compound.entries.equals(this.entries);
    }

    @Override
    public int hashCode() {
        return this.entries.hashCode();
    }

    /** A readable form, e.g. {owner:"cobblemondungeon",n:5L}. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        this.entries.forEach((key, element) -> out.append(out.length() > 1 ? "," : "").append(key).append(':').append(element));
        return out.append('}').toString();
    }

    /** A plain value (a string, a long or a UUID). */
    private record Value(Object value) implements class_2520 {
        @Override
        public String toString() {
            return this.value instanceof Long ? this.value + "L" : "\"" + this.value + "\"";
        }
    }
}
