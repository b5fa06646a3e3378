// Stand-in for Minecraft 1.21.1's ComponentType (intermediary class_9331), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_9331<T> {
}
