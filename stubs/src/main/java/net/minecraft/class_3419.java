// Stand-in for Minecraft 1.21.1's SoundCategory (intermediary class_3419), not served here: only the members the mod and the host console use.
package net.minecraft;

public enum class_3419 {
    /** PLAYERS */
    field_15248
}
