// Stand-in for Fabric API's ServerPlayerEvents, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3222;

public final class ServerPlayerEvents {
    public static final Event<ServerPlayerEvents.AfterRespawn> AFTER_RESPAWN = Event.standin$create();

    public interface AfterRespawn {
        void afterRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive);
    }
}
