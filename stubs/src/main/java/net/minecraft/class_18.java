// Stand-in for Minecraft 1.21.1's PersistentState (intermediary class_18), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    public class_18() {
    }

    /** writeNbt */
    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);

    /** markDirty */
    public void method_80() {
        this.dirty = true;
    }

    /** Type: how to create a fresh state and how to read a saved one. Non-generic, as the mod calls it raw. */
    public static final class class_8645 {
        final Supplier<? extends class_18> constructor;
        final BiFunction<class_2487, class_7225.class_7874, ? extends class_18> deserializer;

        public class_8645(Supplier<? extends class_18> constructor, BiFunction<class_2487, class_7225.class_7874, ? extends class_18> deserializer, class_4284 dataFixType) {
            this.constructor = constructor;
            this.deserializer = deserializer;
        }
    }
}
