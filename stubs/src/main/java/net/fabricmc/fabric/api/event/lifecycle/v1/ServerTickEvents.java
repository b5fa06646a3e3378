// Stand-in for Fabric API's ServerTickEvents, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static final Event<ServerTickEvents.EndTick> END_SERVER_TICK = Event.standin$create();

    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
