// Stand-in for Minecraft 1.21.1's ActionResult (intermediary class_1269), not served here: only the members the mod and the host console use.
package net.minecraft;

public enum class_1269 {
    field_5811, field_5812, field_5814;
    public boolean method_23665() { return false; }
}
