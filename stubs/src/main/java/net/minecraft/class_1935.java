// Stand-in for Minecraft 1.21.1's ItemConvertible (intermediary class_1935), not served here: only the members the mod and the host console use.
package net.minecraft;

/** Something that stands for an item (an item, or a block). */
public interface class_1935 {
}
