// Stand-in for Fabric API's ResourceManagerHelper, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_3264;

public interface ResourceManagerHelper {
    static ResourceManagerHelper get(class_3264 a0) { return null; }
    default void registerReloadListener(IdentifiableResourceReloadListener a0) {}
}
