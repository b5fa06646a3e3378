// Stand-in for Cobblemon's AbilityTemplate, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.abilities;

import com.cobblemon.mod.common.api.Priority;

public class AbilityTemplate {
    private final String name;

    AbilityTemplate(String name) {
        this.name = name;
    }

    /** A new ability of this template; forced and priority are not kept. */
    public Ability create(boolean forced, Priority priority) {
        return new Ability(this.name);
    }
}
