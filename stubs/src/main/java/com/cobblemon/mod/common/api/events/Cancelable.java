// Stand-in for Cobblemon's Cancelable, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.events;

public abstract class Cancelable {
    public void cancel() {}
}
