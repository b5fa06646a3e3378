// Stand-in for Cobblemon's Nature, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.pokemon;

import net.minecraft.class_2960;

public class Nature {
    private final class_2960 name;

    /** Made by Natures, one per nature. */
    public Nature(class_2960 name) {
        this.name = name;
    }

    /** The nature's id, e.g. cobblemon:timid. */
    public class_2960 getName() {
        return this.name;
    }
}
