// Stand-in for Minecraft 1.21.1's Clearable (intermediary class_3829), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_3829 {
    /** clear() */
    void method_5448();
}
