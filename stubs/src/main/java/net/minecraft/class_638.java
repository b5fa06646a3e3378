// Stand-in for Minecraft 1.21.1's ClientWorld (intermediary class_638), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_638 extends class_1937 {
}
