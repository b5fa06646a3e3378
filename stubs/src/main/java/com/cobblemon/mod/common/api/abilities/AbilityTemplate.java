// Stand-in for Cobblemon's AbilityTemplate, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.abilities;

import com.cobblemon.mod.common.api.Priority;

public class AbilityTemplate {
    public Ability create(boolean a0, Priority a1) { return null; }
}
