// Stand-in for Minecraft 1.21.1's TrackedData (intermediary class_2940), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2940<T> {
}
