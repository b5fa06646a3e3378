// Stand-in for Minecraft 1.21.1's PlayerManager (intermediary class_3324), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.UUID;

public class class_3324 {
    public class_3222 method_14602(UUID a0) { return null; }
}
