// Stand-in for Cobblemon's PosableState, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.render.models.blockbench;

public abstract class PosableState {
    protected Object runtime;
}
