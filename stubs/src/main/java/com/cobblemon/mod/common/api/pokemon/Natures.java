// Stand-in for Cobblemon's Natures, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Nature;

public final class Natures {
    public static Nature getNature(String a0) { return null; }
}
