// Stand-in for Minecraft 1.21.1's ScoreAccess (intermediary class_9014), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_9014 {
    /** getScore */
    int method_55409();
}
