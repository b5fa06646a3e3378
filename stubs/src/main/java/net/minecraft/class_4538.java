// Stand-in for Minecraft 1.21.1's WorldView (intermediary class_4538), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_4538 extends class_1922 {
}
