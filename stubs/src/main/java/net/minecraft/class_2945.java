// Stand-in for Minecraft 1.21.1's DataTracker (intermediary class_2945), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class class_2945 {
    private static int nextId;

    private final class_9221 owner;
    private final Map<class_2940<?>, Object> values;

    private class_2945(class_9221 owner, Map<class_2940<?>, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    /** registerData: a new tracked data key, usable on instances of the class and its subclasses. */
    public static <T> class_2940<T> method_12791(Class<? extends class_9221> entityClass, class_2941<T> handler) {
        return new class_2940<>(nextId++, handler);
    }

    /** set */
    public <T> void method_12778(class_2940<T> data, T value) {
        method_49743(data, value, false);
    }

    /** get: a key the entity never defined is an error, as in Minecraft. */
    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        if (!this.values.containsKey(data)) {
            throw new IllegalArgumentException("Data " + data + " is not defined on " + this.owner.getClass().getName());
        }
        return (T) this.values.get(data);
    }

    /** set; force notifies the owner even when the value is unchanged. */
    public <T> void method_49743(class_2940<T> data, T value, boolean force) {
        Object old = method_12789(data);
        if (force || !Objects.equals(old, value)) {
            this.values.put(data, value);
            this.owner.method_5674(data);
        }
    }

    public static class class_9222 {
        private final class_9221 owner;
        private final Map<class_2940<?>, Object> values = new HashMap<>();

        public class_9222(class_9221 owner) {
            this.owner = owner;
        }

        /** add */
        public <T> class_2945.class_9222 method_56912(class_2940<T> data, T defaultValue) {
            this.values.put(data, defaultValue);
            return this;
        }

        /** Host: build */
        public class_2945 standin$build() {
            return new class_2945(this.owner, this.values);
        }
    }
}
