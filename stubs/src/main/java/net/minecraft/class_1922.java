// Stand-in for Minecraft 1.21.1's BlockView (intermediary class_1922), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_1922 extends class_5539 {
    /** raycast */
    class_3965 method_17742(class_3959 context);
}
