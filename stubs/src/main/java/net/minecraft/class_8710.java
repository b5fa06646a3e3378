// Stand-in for Minecraft 1.21.1's CustomPayload (intermediary class_8710), not served here: only the members the mod and the host console use.
package net.minecraft;

/** A payload sent between server and client; its id names its registered codec. */
public interface class_8710 {
    /** getId() */
    class_8710.class_9154<? extends class_8710> method_56479();

    /** Id: names a payload type. Host: {@code id()} is the record's accessor. */
    public record class_9154<T extends class_8710>(class_2960 id) {
        @Override
        public String toString() {
            return this.id.toString();
        }
    }
}
