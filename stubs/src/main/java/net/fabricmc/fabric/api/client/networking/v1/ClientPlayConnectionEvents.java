// Stand-in for Fabric API's ClientPlayConnectionEvents, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayConnectionEvents {
    public static final Event<ClientPlayConnectionEvents.Disconnect> DISCONNECT = Event.standin$create();

    public interface Disconnect {
        void onPlayDisconnect(class_634 handler, class_310 client);
    }
}
