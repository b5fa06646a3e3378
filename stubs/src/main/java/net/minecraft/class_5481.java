// Stand-in for Minecraft 1.21.1's OrderedText (intermediary class_5481), not served here: only the members the mod and the host console use.
package net.minecraft;

/** A line of text ready to draw, as the text renderer's wrapLines gives it. */
public interface class_5481 {
}
