// Stand-in for Cobblemon's Stat, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.pokemon.stats;

public interface Stat {
}
