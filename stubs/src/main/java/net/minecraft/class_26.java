// Stand-in for Minecraft 1.21.1's PersistentStateManager (intermediary class_26), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_26 {
    public class_18 method_17924(class_18.class_8645 a0, String a1) { return null; }
}
