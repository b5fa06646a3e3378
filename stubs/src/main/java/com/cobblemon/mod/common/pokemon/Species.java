// Stand-in for Cobblemon's Species, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.pokemon;

import net.minecraft.class_2960;

public class Species {
    public String getName() { return null; }
    public class_2960 getResourceIdentifier() { return null; }
}
