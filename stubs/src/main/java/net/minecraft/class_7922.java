// Stand-in for Minecraft 1.21.1's DefaultedRegistry (intermediary class_7922), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A registry whose getId answers its default id for a value that is not registered. The host
 * also uses it without a default (null) as a plain registry.
 */
public class class_7922<T> implements class_2378<T> {
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    /** Host: a registry with the given default id (null for none). */
    public class_7922(class_2960 defaultId) {
        this.defaultId = defaultId;
    }

    @Override
    public class_2960 method_10221(T value) {
        class_2960 id = this.ids.get(value);
        return id == null ? this.defaultId : id;
    }

    @Override
    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(this.byId.get(id));
    }

    @Override
    public synchronized void standin$register(class_2960 id, T value) {
        if (this.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration for " + id);
        }
        this.byId.put(id, value);
        this.ids.put(value, id);
    }

    @Override
    public Map<class_2960, T> standin$entries() {
        return Collections.unmodifiableMap(this.byId);
    }
}
