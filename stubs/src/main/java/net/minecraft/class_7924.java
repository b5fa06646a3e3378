// Stand-in for Minecraft 1.21.1's RegistryKeys (intermediary class_7924), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_7924 {
    /** WORLD */
    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.standin$ofRegistry(class_2960.method_60654("minecraft:dimension"));
}
