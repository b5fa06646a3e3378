// Stand-in for Minecraft 1.21.1's CustomPayload (intermediary class_8710), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_8710 {
    class_8710.class_9154<? extends class_8710> method_56479();

    public static final class class_9154<T extends class_8710> {
        public class_9154(class_2960 a0) {}
    }
}
