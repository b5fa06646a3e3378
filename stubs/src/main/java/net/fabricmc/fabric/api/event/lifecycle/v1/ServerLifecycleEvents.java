// Stand-in for Fabric API's ServerLifecycleEvents, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static Event<ServerLifecycleEvents.ServerStarted> SERVER_STARTED;
    public static Event<ServerLifecycleEvents.ServerStopping> SERVER_STOPPING;

    public interface ServerStarted {
        void onServerStarted(MinecraftServer a0);
    }

    public interface ServerStopping {
        void onServerStopping(MinecraftServer a0);
    }
}
