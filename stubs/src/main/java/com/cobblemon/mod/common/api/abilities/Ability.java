// Stand-in for Cobblemon's Ability, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.abilities;

public class Ability {
    private final String name;

    Ability(String name) {
        this.name = name;
    }

    /** The ability's id, e.g. static. */
    public String getName() {
        return this.name;
    }
}
