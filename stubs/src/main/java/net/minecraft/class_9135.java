// Stand-in for Minecraft 1.21.1's PacketCodecs (intermediary class_9135), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_9135 {
    class_9139<Object, String> field_48554 = null;
    class_9139<Object, Integer> field_49675 = null;
}
