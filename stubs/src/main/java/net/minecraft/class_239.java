// Stand-in for Minecraft 1.21.1's HitResult (intermediary class_239), not served here: only the members the mod and the host console use.
package net.minecraft;

public abstract class class_239 {
    private final class_239.class_240 type;

    protected class_239(class_239.class_240 type) {
        this.type = type;
    }

    /** getType */
    public class_239.class_240 method_17783() {
        return this.type;
    }

    public enum class_240 {
        /** MISS */
        field_1333,
        /** BLOCK (host) */
        standin$BLOCK,
        /** ENTITY (host) */
        standin$ENTITY
    }
}
