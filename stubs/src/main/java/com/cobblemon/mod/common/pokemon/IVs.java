// Stand-in for Cobblemon's IVs, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.pokemon;

public class IVs extends PokemonStats {
}
