// Stand-in for Minecraft 1.21.1's ActionResult (intermediary class_1269), not served here: only the members the mod and the host console use.
package net.minecraft;

public enum class_1269 {
    /** PASS */
    field_5811,
    /** SUCCESS */
    field_5812,
    /** FAIL */
    field_5814;

    /** isAccepted */
    public boolean method_23665() {
        return this == field_5812;
    }
}
