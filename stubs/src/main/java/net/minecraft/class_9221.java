// Stand-in for Minecraft 1.21.1's DataTracked (intermediary class_9221), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_9221 {
    /** onTrackedDataSet: called by the data tracker when a value changes. */
    void method_5674(class_2940<?> data);
}
