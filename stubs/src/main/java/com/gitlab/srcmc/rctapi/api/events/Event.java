// Stand-in for the RCT trainer API's Event, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.events;

public class Event<T> {
    private final T value;

    Event(T value) {
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }
}
