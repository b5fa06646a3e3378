// Stand-in for Fabric API's PayloadTypeRegistry, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public interface PayloadTypeRegistry<B extends class_2540> {
    static PayloadTypeRegistry<class_9129> playC2S() { return null; }
    static PayloadTypeRegistry<class_9129> playS2C() { return null; }
    default <T extends class_8710> class_8710.class_9154<T> register(class_8710.class_9154<T> a0, class_9139<? super B, T> a1) { return null; }
}
