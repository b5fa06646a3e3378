// Stand-in for Cobblemon's Cancelable, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.events;

public abstract class Cancelable {
    private boolean canceled;

    public void cancel() {
        this.canceled = true;
    }

    /** Host: whether a handler cancelled the event. */
    public boolean standin$isCanceled() {
        return this.canceled;
    }
}
