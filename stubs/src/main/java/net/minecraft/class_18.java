// Stand-in for Minecraft 1.21.1's PersistentState (intermediary class_18), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    public class_18() {}
    public class_2487 method_75(class_2487 a0, class_7225.class_7874 a1) { return null; }
    public void method_80() {}

    public static final class class_8645 {
        public class_8645(Supplier<? extends class_18> a0, BiFunction<class_2487, class_7225.class_7874, ? extends class_18> a1, class_4284 a2) {}
    }
}
