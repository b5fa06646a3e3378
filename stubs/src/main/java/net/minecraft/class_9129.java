// Stand-in for Minecraft 1.21.1's RegistryByteBuf (intermediary class_9129), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_9129 extends class_2540 {
}
