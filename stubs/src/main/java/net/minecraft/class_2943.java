// Stand-in for Minecraft 1.21.1's TrackedDataHandlerRegistry (intermediary class_2943), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2943 {
    /** STRING */
    public static final class_2941<String> field_13326 = new class_2941<>() {};
}
