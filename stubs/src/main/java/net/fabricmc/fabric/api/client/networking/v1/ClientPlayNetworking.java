// Stand-in for Fabric API's ClientPlayNetworking, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import standin.host.HostOutput;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, ClientPlayNetworking.PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Sends the payload to the server, as the client's player. */
    public static void send(class_8710 payload) {
        ServerPlayNetworking.standin$receive(standin.host.Host.player, payload);
    }

    /** Host: a payload from the server arrives (already decoded); the handler runs at once, as on the network thread. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void standin$receive(T payload) {
        HostOutput.line("[payload] " + payload.getClass().getSimpleName());
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler != null) {
            handler.receive(payload, () -> class_310.method_1551());
        }
    }

    public interface Context {
        class_310 client();
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, ClientPlayNetworking.Context context);
    }
}
