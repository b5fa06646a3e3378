// Stand-in for Fabric API's ServerPlayNetworking, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Sends the payload to the player's client, through its registered codec. */
    public static void send(class_3222 player, class_8710 payload) {
        ClientPlayNetworking.standin$receive(PayloadTypeRegistry.Codecs.S2C.transmit(payload));
    }

    /** Host: a payload from the player's client arrives; the handler runs at once, as on the network thread. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void standin$receive(class_3222 player, T payload) {
        T received = PayloadTypeRegistry.Codecs.C2S.transmit(payload);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(received.method_56479());
        if (handler != null) {
            handler.receive(received, new Context() {
                @Override
                public class_3222 player() {
                    return player;
                }

                @Override
                public MinecraftServer server() {
                    return player.field_13995;
                }
            });
        }
    }

    public interface Context {
        class_3222 player();

        MinecraftServer server();
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, ServerPlayNetworking.Context context);
    }
}
