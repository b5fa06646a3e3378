// Stand-in for Minecraft 1.21.1's ResourceType (intermediary class_3264), not served here: only the members the mod and the host console use.
package net.minecraft;

public enum class_3264 {
    /** SERVER_DATA */
    field_14190
}
