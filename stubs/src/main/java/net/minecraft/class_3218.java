// Stand-in for Minecraft 1.21.1's ServerWorld (intermediary class_3218), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.UUID;

public class class_3218 extends class_1937 {
    public class_1297 method_14190(UUID a0) { return null; }
    public <T extends class_2394> int method_14199(T a0, double a1, double a2, double a3, int a4, double a5, double a6, double a7, double a8) { return 0; }
    public class_26 method_17983() { return null; }
}
