// Stand-in for Minecraft 1.21.1's EntityHitResult (intermediary class_3966), not served here: only the members the mod and the host console use.
package net.minecraft;

public class class_3966 extends class_239 {
    /** Host: a hit on an entity. */
    public class_3966() {
        super(class_240.standin$ENTITY);
    }
}
