// Stand-in for Cobblemon's EventObservable, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.function.Consumer;

public class EventObservable<T> {
    public Object subscribe(Priority a0, Consumer<T> a1) { return null; }
}
