// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_4013;

public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener, class_4013 {
}
