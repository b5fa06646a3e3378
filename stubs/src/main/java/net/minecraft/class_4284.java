// Stand-in for Minecraft 1.21.1's DataFixTypes (intermediary class_4284), not served here: only the members the mod and the host console use.
package net.minecraft;

/** The mod passes null; no data fixing happens here. */
public enum class_4284 {
}
