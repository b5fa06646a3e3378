// Stand-in for Cobblemon's MoveTemplate, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.moves;

public class MoveTemplate {
    public Move create() { return null; }
}
