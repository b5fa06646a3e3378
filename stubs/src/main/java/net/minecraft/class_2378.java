// Stand-in for Minecraft 1.21.1's Registry (intermediary class_2378), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.Map;
import java.util.Optional;

/** Values by id, in registration order. The one implementation is {@link class_7922}. */
public interface class_2378<T> {
    /** register(registry, id, value): adds the value under the id and returns it. */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        registry.standin$register(id, value);
        return value;
    }

    /** getId(value): null for a value that is not registered (a defaulted registry gives its default id). */
    class_2960 method_10221(T value);

    /** getOrEmpty(id) */
    Optional<T> method_17966(class_2960 id);

    /** Host: adds an entry (what method_10230 does); an id can be registered only once. */
    void standin$register(class_2960 id, T value);

    /** Host: all entries, in registration order. */
    Map<class_2960, T> standin$entries();
}
