// Stand-in for the RCT trainer API's EventType, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.events;

/** A kind of event whose value is a T. */
public class EventType<T> {
    EventType() {}
}
