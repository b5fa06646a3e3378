// Stand-in for Minecraft 1.21.1's Direction (intermediary class_2350), not served here: only the members the mod and the host console use.
package net.minecraft;

public enum class_2350 {
    /** UP */
    field_11036
}
