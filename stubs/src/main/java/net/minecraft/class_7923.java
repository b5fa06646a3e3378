// Stand-in for Minecraft 1.21.1's Registries (intermediary class_7923), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_7923 {
    public static class_7922<class_1792> field_41178;
    public static class_2378<class_1761> field_44687;
}
