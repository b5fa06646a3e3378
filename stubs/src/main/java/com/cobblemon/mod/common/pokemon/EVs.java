// Stand-in for Cobblemon's EVs, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.pokemon;

public class EVs extends PokemonStats {
}
