// Stand-in for Cobblemon's Priority, not served here: only the members the mod and the host console use.
package com.cobblemon.mod.common.api;

public enum Priority {
    NORMAL;
}
