// Stand-in for Fabric API's ClientPlayNetworking, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> a0, ClientPlayNetworking.PlayPayloadHandler<T> a1) { return false; }
    public static void send(class_8710 a0) {}

    public interface Context {
        default class_310 client() { return null; }
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T a0, ClientPlayNetworking.Context a1);
    }
}
