// Stand-in for the RCT trainer API's Event, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.events;

public class Event<T> {
    public T getValue() { return null; }
}
