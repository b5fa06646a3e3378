// Stand-in for Cobblemon's Ability, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.abilities;

public class Ability {
    public String getName() { return null; }
}
