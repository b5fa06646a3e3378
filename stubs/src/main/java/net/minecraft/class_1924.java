// Stand-in for Minecraft 1.21.1's EntityView (intermediary class_1924), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_1924 {
}
