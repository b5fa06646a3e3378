// Stand-in for Minecraft 1.21.1's EntityLike (intermediary class_5568), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_5568 {
}
