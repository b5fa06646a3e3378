// Stand-in for Minecraft 1.21.1's NbtElement (intermediary class_2520), not served here: only the members the mod and the host console use.
package net.minecraft;

/** An NBT value: a compound, a list, or one of the plain values a compound holds. */
public interface class_2520 {
}
