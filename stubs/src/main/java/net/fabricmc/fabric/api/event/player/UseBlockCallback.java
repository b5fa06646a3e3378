// Stand-in for Fabric API's UseBlockCallback, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3965;

public interface UseBlockCallback {
    class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_3965 hitResult);
    Event<UseBlockCallback> EVENT = Event.standin$create();
}
