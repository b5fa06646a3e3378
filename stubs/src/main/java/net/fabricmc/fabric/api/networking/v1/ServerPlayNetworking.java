// Stand-in for Fabric API's ServerPlayNetworking, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> a0, ServerPlayNetworking.PlayPayloadHandler<T> a1) { return false; }
    public static void send(class_3222 a0, class_8710 a1) {}

    public interface Context {
        default class_3222 player() { return null; }
        default MinecraftServer server() { return null; }
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T a0, ServerPlayNetworking.Context a1);
    }
}
