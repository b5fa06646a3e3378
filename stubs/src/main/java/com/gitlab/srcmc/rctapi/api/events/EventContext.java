// Stand-in for the RCT trainer API's EventContext, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.events;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** The listeners of one API instance, by event type. */
public class EventContext {
    private final Map<EventType<?>, List<Consumer<?>>> listeners = new ConcurrentHashMap<>();

    public <T> void register(EventType<T> type, Consumer<Event<T>> listener) {
        this.listeners.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Host: runs the type's listeners, in registration order, with an event holding the value. */
    @SuppressWarnings("unchecked")
    public <T> void standin$fire(EventType<T> type, T value) {
        Event<T> event = new Event<>(value);
        for (Consumer<?> listener : this.listeners.getOrDefault(type, List.of())) {
            ((Consumer<Event<T>>) listener).accept(event);
        }
    }
}
