// Stand-in for Minecraft 1.21.1's ServerCommandSource (intermediary class_2168), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import standin.host.HostOutput;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_1297 entity;
    private final int permissionLevel;

    /** Host: a command run by this entity with this permission level. */
    public class_2168(MinecraftServer server, class_1297 entity, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    /** getPlayer: null when the source is not a player. */
    public class_3222 method_44023() {
        return this.entity instanceof class_3222 player ? player : null;
    }

    /** getServer */
    public MinecraftServer method_9211() {
        return this.server;
    }

    /** sendError: shown to the player in red; here prefixed with [error]. */
    public void method_9213(class_2561 message) {
        HostOutput.line("[error] " + message.getString());
    }

    /** sendFeedback */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        HostOutput.line(feedback.get().getString());
    }

    /** Host: hasPermissionLevel, what the permissions API falls back to. */
    public boolean standin$hasPermissionLevel(int level) {
        return this.permissionLevel >= level;
    }
}
