// Stand-in for Cobblemon's PokedexEntryProgress, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.pokedex;

public enum PokedexEntryProgress {
    ;
}
