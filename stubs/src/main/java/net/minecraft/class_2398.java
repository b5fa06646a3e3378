// Stand-in for Minecraft 1.21.1's ParticleTypes (intermediary class_2398), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2398 {
    public static class_2400 field_11205;
    public static class_2400 field_11207;
    public static class_2400 field_11211;
    public static class_2400 field_11214;
    public static class_2400 field_11215;
    public static class_2400 field_11231;
    public static class_2400 field_17741;
    public static class_2400 field_29644;
}
