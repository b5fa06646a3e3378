// Stand-in for Fabric API's IdentifiableResourceReloadListener, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;
import net.minecraft.class_3302;

public interface IdentifiableResourceReloadListener extends class_3302 {
    class_2960 getFabricId();
}
