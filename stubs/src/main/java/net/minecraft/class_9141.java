// Stand-in for Minecraft 1.21.1's PacketDecoder (intermediary class_9141), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_9141<I, T> {
    T decode(I buf);
}
