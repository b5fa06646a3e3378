// Stand-in for Cobblemon's PokemonProperties, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class PokemonProperties {
    public static PokemonProperties.Companion Companion;
    public Pokemon create() { return null; }

    public static final class Companion {
        public PokemonProperties parse(String a0) { return null; }
    }
}
