// Stand-in for Fabric API's Event, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

/** Keeps its listeners in registration order; the host fires them. */
public abstract class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    /** Host: a new event with no listeners. */
    public static <T> Event<T> standin$create() {
        return new Event<>() {
        };
    }

    public void register(T listener) {
        this.listeners.add(listener);
    }

    /** Host: the listeners, in registration order. */
    public List<T> standin$listeners() {
        return new ArrayList<>(this.listeners);
    }
}
