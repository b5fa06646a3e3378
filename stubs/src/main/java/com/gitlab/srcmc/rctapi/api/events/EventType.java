// Stand-in for the RCT trainer API's EventType, not served here: only the members the mod and the host console use.
package com.gitlab.srcmc.rctapi.api.events;

public class EventType<T> {
}
