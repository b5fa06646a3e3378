// Stand-in for the RCT trainer API's EventContext, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.events;

import java.util.function.Consumer;

public class EventContext {
    public <T> void register(EventType<T> a0, Consumer<Event<T>> a1) {}
}
