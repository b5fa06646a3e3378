// Stand-in for Minecraft 1.21.1's Element (intermediary class_364), not served here: only the members the mod and the host console use.
package net.minecraft;

/** Something on a screen that takes input. */
public interface class_364 {
}
