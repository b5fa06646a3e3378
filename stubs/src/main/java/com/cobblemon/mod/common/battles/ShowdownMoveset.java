// Stand-in for Cobblemon's ShowdownMoveset, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.battles;

import java.util.EnumSet;
import java.util.Set;

public class ShowdownMoveset {
    private final Set<Gimmick> blockedGimmicks = EnumSet.noneOf(Gimmick.class);

    public void blockGimmick(ShowdownMoveset.Gimmick gimmick) {
        this.blockedGimmicks.add(gimmick);
    }

    public enum Gimmick {
        DYNAMAX, TERASTALLIZATION;
    }
}
