// Stand-in for Minecraft 1.21.1's PacketCodecs (intermediary class_9135), not served here: only the members the mod and the host console use.
package net.minecraft;

/** Codecs for plain values over any {@link class_2540} buffer. */
public interface class_9135 {
    /** STRING: UTF-8 with a VarInt byte count, at most 32767 chars. */
    class_9139<class_2540, String> field_48554 = new class_9139<>() {
        @Override
        public String decode(class_2540 buf) {
            return buf.method_10800(32767);
        }

        @Override
        public void encode(class_2540 buf, String value) {
            buf.method_10788(value, 32767);
        }
    };

    /** INTEGER: 4 bytes. */
    class_9139<class_2540, Integer> field_49675 = new class_9139<>() {
        @Override
        public Integer decode(class_2540 buf) {
            return buf.readInt();
        }

        @Override
        public void encode(class_2540 buf, Integer value) {
            buf.writeInt(value);
        }
    };
}
