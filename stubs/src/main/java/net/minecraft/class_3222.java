// Stand-in for Minecraft 1.21.1's ServerPlayerEntity (intermediary class_3222), not served here: only the members the mod and the host console use.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    /** server */
    public final MinecraftServer field_13995;

    private int permissionLevel;
    /** The entity objects the client tracks (a reloaded entity with the same UUID is a new one). */
    private final Set<class_1297> trackedEntities = new HashSet<>();

    /** Host: a player joining the server's world. */
    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile, int permissionLevel) {
        super(world, profile);
        this.field_13995 = server;
        this.permissionLevel = permissionLevel;
    }

    /** teleport */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        boolean changedWorld = world != this.world;
        this.world = world;
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        print(String.format(Locale.ROOT, "[player] teleported to %s %.1f %.1f %.1f", world.method_27983().method_29177(), x, y, z));
        if (changedWorld) {
            this.trackedEntities.clear();
        }
        standin$trackEntities();
    }

    /** getServerWorld */
    public class_3218 method_51469() {
        return (class_3218) this.world;
    }

    @Override
    public void method_43496(class_2561 message) {
        print(message.getString());
    }

    @Override
    public class_2168 method_5671() {
        return new class_2168(this.field_13995, this, this.permissionLevel);
    }

    /** Host */
    public int standin$permissionLevel() {
        return this.permissionLevel;
    }

    /** Host: the console's `op LEVEL`. */
    public void standin$setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    /**
     * Host: starts tracking every entity of the player's world that it does not track yet, as
     * Minecraft does for entities that come into view (here the whole world is in view).
     */
    public void standin$trackEntities() {
        for (class_1297 entity : ((class_3218) this.world).standin$entities()) {
            if (entity != this && this.trackedEntities.add(entity)) {
                EntityTrackingEvents.START_TRACKING.standin$listeners().forEach(listener -> listener.onStartTracking(entity, this));
                entity.standin$clientStartTracking();
            }
        }
    }

    /** Host: one client tick over the tracked entities. */
    public void standin$clientTickTracked() {
        for (class_1297 entity : ((class_3218) this.world).standin$entities()) {
            if (this.trackedEntities.contains(entity)) {
                entity.standin$clientTick();
            }
        }
    }
}
