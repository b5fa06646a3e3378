// Stand-in for Minecraft 1.21.1's DataComponentTypes (intermediary class_9334), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_9334 {
    public static class_9331<class_9279> field_49628;
    public static class_9331<class_2561> field_49631;
    public static class_9331<class_9290> field_49632;
}
