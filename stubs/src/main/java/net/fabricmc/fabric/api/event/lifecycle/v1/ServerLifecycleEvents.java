// Stand-in for Fabric API's ServerLifecycleEvents, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerLifecycleEvents.ServerStarted> SERVER_STARTED = Event.standin$create();
    public static final Event<ServerLifecycleEvents.ServerStopping> SERVER_STOPPING = Event.standin$create();

    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
