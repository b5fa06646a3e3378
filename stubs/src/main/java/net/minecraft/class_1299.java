// Stand-in for Minecraft 1.21.1's EntityType (intermediary class_1299), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.function.Function;

public class class_1299<T extends class_1297> {
    /** VILLAGER */
    public static final class_1299<class_1646> field_6077 = new class_1299<>(class_1646::new);

    private final Function<class_1937, T> factory;

    private class_1299(Function<class_1937, T> factory) {
        this.factory = factory;
    }

    /** create */
    public T method_5883(class_1937 world) {
        return this.factory.apply(world);
    }
}
