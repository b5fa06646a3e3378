// Stand-in for Cobblemon's Stats, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.pokemon.stats;

public enum Stats implements Stat {
    HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED;
}
