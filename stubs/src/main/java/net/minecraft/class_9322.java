// Stand-in for Minecraft 1.21.1's ComponentHolder (intermediary class_9322), not served here: only the members the mod and the host console use.
package net.minecraft;

/** Something that carries data components (here only item stacks). */
public interface class_9322 {
}
