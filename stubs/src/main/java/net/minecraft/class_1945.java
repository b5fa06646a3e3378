// Stand-in for Minecraft 1.21.1's ModifiableWorld (intermediary class_1945), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_1945 {
    /** spawnEntity */
    boolean method_8649(class_1297 entity);
}
