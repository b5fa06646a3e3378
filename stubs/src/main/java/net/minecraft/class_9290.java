// Stand-in for Minecraft 1.21.1's LoreComponent (intermediary class_9290), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.List;

public final class class_9290 {
    public class_9290(List<class_2561> a0) {}
}
