// Stand-in for Minecraft 1.21.1's Uuids (intermediary class_4844), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.UUID;

public final class class_4844 {
    /** PACKET_CODEC: a UUID as its two longs, most significant first. */
    public static final class_9139<class_2540, UUID> field_48453 = new class_9139<>() {
        @Override
        public UUID decode(class_2540 buf) {
            return new UUID(buf.readLong(), buf.readLong());
        }

        @Override
        public void encode(class_2540 buf, UUID value) {
            buf.writeLong(value.getMostSignificantBits());
            buf.writeLong(value.getLeastSignificantBits());
        }
    };

    private class_4844() {}
}
