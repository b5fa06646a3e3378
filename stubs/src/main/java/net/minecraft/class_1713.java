// Stand-in for Minecraft 1.21.1's SlotActionType (intermediary class_1713), not served here: only the members the mod and the host console use.
package net.minecraft;

/** How a slot is clicked. */
public enum class_1713 {
    /** Host: PICKUP, a plain left (button 0) or right (button 1) click. */
    field_7790,
    /** SWAP */
    field_7791,
    /** QUICK_MOVE (shift click) */
    field_7794,
    /** THROW */
    field_7795;
}
