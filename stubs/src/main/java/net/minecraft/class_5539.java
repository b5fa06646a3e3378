// Stand-in for Minecraft 1.21.1's HeightLimitView (intermediary class_5539), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_5539 {
}
