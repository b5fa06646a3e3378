// Stand-in for Minecraft 1.21.1's RegistryByteBuf (intermediary class_9129), not served here: only the members the mod and the host console use.
package net.minecraft;

/** The buffer payloads are encoded into (no registry access is needed here). */
public class class_9129 extends class_2540 {
    /** Host: an empty buffer. */
    public class_9129() {}
}
