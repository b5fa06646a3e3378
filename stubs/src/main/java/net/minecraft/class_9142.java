// Stand-in for Minecraft 1.21.1's PacketEncoder (intermediary class_9142), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_9142<O, T> {
    void encode(O buf, T value);
}
