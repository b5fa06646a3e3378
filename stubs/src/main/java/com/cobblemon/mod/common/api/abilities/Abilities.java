// Stand-in for Cobblemon's Abilities, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.abilities;

public final class Abilities {
    public static AbilityTemplate getOrDummy(String a0) { return null; }
}
