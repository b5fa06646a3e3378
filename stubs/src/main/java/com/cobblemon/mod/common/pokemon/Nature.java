// Stand-in for Cobblemon's Nature, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.pokemon;

import net.minecraft.class_2960;

public class Nature {
    public class_2960 getName() { return null; }
}
