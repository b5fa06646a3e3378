// Stand-in for Minecraft 1.21.1's StringVisitable (intermediary class_5348), not served here: only the members the mod and the host console use.
package net.minecraft;

/** Text content that can be visited as plain strings (every text is one). */
public interface class_5348 {
}
