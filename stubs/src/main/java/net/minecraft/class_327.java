// Stand-in for Minecraft 1.21.1's TextRenderer (intermediary class_327), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.List;

public class class_327 {
    public List<class_5481> method_1728(class_5348 a0, int a1) { return null; }
}
