// Stand-in for Minecraft 1.21.1's ServerWorld (intermediary class_3218), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import standin.host.HostOutput;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStateManager = new class_26();

    /** Host: the world with this key on the server. */
    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key);
        this.server = server;
    }

    /** Host */
    public MinecraftServer standin$server() {
        return this.server;
    }

    @Override
    public boolean method_8649(class_1297 entity) {
        super.method_8649(entity);
        for (class_3222 player : this.server.method_3760().standin$players()) {
            if (player.method_51469() == this) {
                player.standin$trackEntities();
            }
        }
        return true;
    }

    /** getEntity */
    public class_1297 method_14190(UUID uuid) {
        for (class_1297 entity : standin$entities()) {
            if (entity.method_5667().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /** spawnParticles: accepted and dropped; printed with --verbose. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        HostOutput.verbose(String.format(Locale.ROOT, "[particle] %s x%d at %.1f %.1f %.1f", particle, count, x, y, z));
        return count;
    }

    /** getPersistentStateManager */
    public class_26 method_17983() {
        return this.persistentStateManager;
    }
}
