// Stand-in for Fabric API's PayloadTypeRegistry, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public interface PayloadTypeRegistry<B extends class_2540> {
    /** Payloads from client to server. */
    static PayloadTypeRegistry<class_9129> playC2S() {
        return Codecs.C2S;
    }

    /** Payloads from server to client. */
    static PayloadTypeRegistry<class_9129> playS2C() {
        return Codecs.S2C;
    }

    <T extends class_8710> class_8710.class_9154<T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec);

    /** The registered codecs, by payload type; a payload without one cannot be sent. */
    final class Codecs implements PayloadTypeRegistry<class_9129> {
        static final Codecs C2S = new Codecs();
        static final Codecs S2C = new Codecs();

        private final Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> codecs = new HashMap<>();

        private Codecs() {
        }

        @Override
        public <T extends class_8710> class_8710.class_9154<T> register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
            if (this.codecs.putIfAbsent(id, codec) != null) {
                throw new IllegalArgumentException("Payload type registered twice: " + id);
            }
            return id;
        }

        /** Encodes the payload into a buffer and decodes it back, as it crosses the connection. */
        @SuppressWarnings("unchecked")
        <T extends class_8710> T transmit(T payload) {
            class_9139<? super class_9129, T> codec = (class_9139<? super class_9129, T>) this.codecs.get(payload.method_56479());
            if (codec == null) {
                throw new IllegalArgumentException("Payload type not registered: " + payload.method_56479());
            }
            class_9129 buffer = new class_9129();
            codec.encode(buffer, payload);
            return codec.decode(buffer);
        }
    }
}
