// Stand-in for Minecraft 1.21.1's ItemEntity (intermediary class_1542), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_1542 extends class_1297 {
}
