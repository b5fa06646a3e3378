// Stand-in for Fabric API's EntityTrackingEvents, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

public final class EntityTrackingEvents {
    public static final Event<EntityTrackingEvents.StartTracking> START_TRACKING = Event.standin$create();

    public interface StartTracking {
        void onStartTracking(class_1297 trackedEntity, class_3222 player);
    }
}
