// Stand-in for Minecraft 1.21.1's RegistryEntry (intermediary class_6880), not served here: only the members the mod and the host console use.
package net.minecraft;

public interface class_6880<T> {
    class class_6883<T> implements class_6880<T> {
        private final T value;

        /** Host: the entry holding this value. */
        public class_6883(T value) {
            this.value = value;
        }

        /** value */
        public T comp_349() {
            return this.value;
        }
    }
}
