// Stand-in for Minecraft 1.21.1's SynchronousResourceReloader (intermediary class_4013), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_4013 extends class_3302 {
    /** reload */
    void method_14491(class_3300 manager);
}
