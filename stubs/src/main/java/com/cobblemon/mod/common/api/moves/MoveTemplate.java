// Stand-in for Cobblemon's MoveTemplate, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api.moves;

public class MoveTemplate {
    private final String name;

    MoveTemplate(String name) {
        this.name = name;
    }

    public Move create() {
        return new Move(this.name);
    }
}
