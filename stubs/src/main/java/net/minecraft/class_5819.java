// Stand-in for Minecraft 1.21.1's Random (intermediary class_5819), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_5819 {
    default long method_43055() { return 0; }
    default double method_43058() { return 0; }
}
