// Stand-in for Cobblemon's ActiveBattlePokemon, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.battles;

public class ActiveBattlePokemon {
}
