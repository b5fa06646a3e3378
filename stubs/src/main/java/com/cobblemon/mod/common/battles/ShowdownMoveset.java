// Stand-in for Cobblemon's ShowdownMoveset, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.battles;

public class ShowdownMoveset {
    public void blockGimmick(ShowdownMoveset.Gimmick a0) {}

    public enum Gimmick {
        DYNAMAX, TERASTALLIZATION;
    }
}
