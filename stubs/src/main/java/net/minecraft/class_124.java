// Stand-in for Minecraft 1.21.1's Formatting (intermediary class_124), not served here: only the members the mod and the host console use.
package net.minecraft;

public enum class_124 {
    field_1054, field_1060, field_1061, field_1062, field_1063, field_1065, field_1067, field_1068, field_1070, field_1075, field_1076, field_1080;
    public static class_124 method_544(char a0) { return null; }
    public boolean method_543() { return false; }
}
