// Stand-in for Minecraft 1.21.1's SoundEvents (intermediary class_3417), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_3417 {
    public static class_3414 field_14627;
    public static class_3414 field_14709;
    public static class_6880.class_6883<class_3414> field_14793;
    public static class_3414 field_14890;
    public static class_3414 field_14931;
    public static class_3414 field_15008;
    public static class_6880.class_6883<class_3414> field_15015;
    public static class_3414 field_15136;
    public static class_3414 field_15195;
    public static class_3414 field_17481;
    public static class_3414 field_26980;
}
