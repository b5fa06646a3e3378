// Stand-in for Minecraft 1.21.1's ServerScoreboard (intermediary class_2995), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2995 extends class_269 {
}
