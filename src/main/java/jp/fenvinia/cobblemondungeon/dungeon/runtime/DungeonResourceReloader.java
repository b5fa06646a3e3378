/*
 * Registers as a Fabric synchronous reload listener under a fixed id and, on each resource reload,
 * passes the resource manager to the dungeon registry so it can reload its definitions.
 */
package jp.fenvinia.cobblemondungeon.dungeon.runtime;

import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3300;

final class DungeonResourceReloader implements SimpleSynchronousResourceReloadListener {
    private static final class_2960 ID = class_2960.method_60655("cobblemondungeon", "dungeon_definitions");
    private final DungeonRegistry registry;

    DungeonResourceReloader(DungeonRegistry registry) {
        this.registry = registry;
    }

    @Override
    public class_2960 getFabricId() {
        return ID;
    }

    @Override
    public void method_14491(class_3300 resourceManager) {
        registry.reload(resourceManager);
    }
}
