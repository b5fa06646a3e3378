// Stand-in for Cobblemon's IllusionEffect, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.pokemon.activestate;

public class IllusionEffect {
}
