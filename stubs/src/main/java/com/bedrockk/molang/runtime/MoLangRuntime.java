// Stand-in for the MoLang library's MoLangRuntime (bundled with Cobblemon), not served here: only what the mod reaches by reflection.
package com.bedrockk.molang.runtime;

/** A MoLang runtime: here only its environment of variables. */
public class MoLangRuntime {
    private final MoLangEnvironment environment;

    /** Host: the owner names what the variables belong to in the output, e.g. "npc UUID". */
    public MoLangRuntime(String owner) {
        this.environment = new MoLangEnvironment(owner);
    }

    public MoLangEnvironment getEnvironment() {
        return this.environment;
    }
}
