// Stand-in for Minecraft 1.21.1's Uuids (intermediary class_4844), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.UUID;

public final class class_4844 {
    public static class_9139<Object, UUID> field_48453;
}
