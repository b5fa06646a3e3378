// Stand-in for Minecraft 1.21.1's BlockState (intermediary class_2680), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_2680 extends class_4970.class_4971 {
}
