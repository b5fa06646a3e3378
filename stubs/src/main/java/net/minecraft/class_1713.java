// Stand-in for Minecraft 1.21.1's SlotActionType (intermediary class_1713), not served here: only the members the mod and the host console use.
package net.minecraft;

public enum class_1713 {
    field_7791, field_7794, field_7795;
}
