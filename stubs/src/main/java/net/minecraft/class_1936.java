// Stand-in for Minecraft 1.21.1's WorldAccess (intermediary class_1936), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_1936 extends class_1924, class_4538, class_1945 {
}
