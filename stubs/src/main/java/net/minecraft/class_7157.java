// Stand-in for Minecraft 1.21.1's CommandRegistryAccess (intermediary class_7157), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_7157 {
}
