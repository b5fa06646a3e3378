// Stand-in for Fabric API's ResourceManagerHelper, not served here: only the members the mod and the host console use.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3264;

public interface ResourceManagerHelper {
    /** The helper for server data; the host runs its listeners on every reload. */
    static ResourceManagerHelper get(class_3264 type) {
        return Holder.SERVER_DATA;
    }

    void registerReloadListener(IdentifiableResourceReloadListener listener);

    /** Host: the registered listeners. */
    List<IdentifiableResourceReloadListener> standin$listeners();

    final class Holder {
        private static final ResourceManagerHelper SERVER_DATA = new ResourceManagerHelper() {
            private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

            @Override
            public void registerReloadListener(IdentifiableResourceReloadListener listener) {
                this.listeners.add(listener);
            }

            @Override
            public List<IdentifiableResourceReloadListener> standin$listeners() {
                return new ArrayList<>(this.listeners);
            }
        };

        private Holder() {
        }
    }
}
