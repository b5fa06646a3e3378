// Stand-in for Cobblemon's PosableState, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.bedrockk.molang.runtime.MoLangRuntime;

/** The client-side state of a posable model; its MoLang runtime holds the render variables. */
public abstract class PosableState {
    protected MoLangRuntime runtime;
}
