// Stand-in for Minecraft 1.21.1's Selectable (intermediary class_6379), not served here: only the members the mod and the host console use.
package net.minecraft;

/** Something on a screen that can be focused. */
public interface class_6379 {
}
