// Stand-in for the MoLang library's MoValue (bundled with Cobblemon), not served here: only what the mod reaches by reflection.
package com.bedrockk.molang.runtime.value;

/** A MoLang value. */
public interface MoValue {
    String asString();
}
