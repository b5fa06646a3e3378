// Stand-in for Cobblemon's EventObservable, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Keeps its handlers; the stand-ins fire them in subscription order (only NORMAL priority exists). */
public class EventObservable<T> {
    private final List<Consumer<T>> handlers = new CopyOnWriteArrayList<>();

    /** Returns the subscription (here the handler itself). */
    public Object subscribe(Priority priority, Consumer<T> handler) {
        this.handlers.add(handler);
        return handler;
    }

    /** Host: runs every handler with the event, then returns it. */
    public T standin$emit(T event) {
        for (Consumer<T> handler : this.handlers) {
            handler.accept(event);
        }
        return event;
    }
}
