// Stand-in for Minecraft 1.21.1's SoundEvents (intermediary class_3417), not served here: only the members the mod and the host console use.
package net.minecraft;

/** Sounds are only printed with --verbose, under their field number. */
public class class_3417 {
    public static final class_3414 field_14627 = new class_3414("sound_14627");
    public static final class_3414 field_14709 = new class_3414("sound_14709");
    public static final class_6880.class_6883<class_3414> field_14793 = new class_6880.class_6883<>(new class_3414("sound_14793"));
    public static final class_3414 field_14890 = new class_3414("sound_14890");
    public static final class_3414 field_14931 = new class_3414("sound_14931");
    public static final class_3414 field_15008 = new class_3414("sound_15008");
    public static final class_6880.class_6883<class_3414> field_15015 = new class_6880.class_6883<>(new class_3414("sound_15015"));
    public static final class_3414 field_15136 = new class_3414("sound_15136");
    public static final class_3414 field_15195 = new class_3414("sound_15195");
    public static final class_3414 field_17481 = new class_3414("sound_17481");
    public static final class_3414 field_26980 = new class_3414("sound_26980");
}
