// Stand-in for Minecraft 1.21.1's MinecraftServer, not served here: only the members the mod and the host console use.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1255;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3300;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * The host's server: one flat world per id (the three vanilla ones exist from the start), created
 * on first use; work handed to execute runs on the next tick, as on the server thread.
 */
public class MinecraftServer extends class_1255 {
    private final Map<class_2960, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_2995 scoreboard = new class_2995();
    private final class_3300 resourceManager;

    /** Host */
    public MinecraftServer(class_3300 resourceManager) {
        this.resourceManager = resourceManager;
        method_30002();
        standin$world(class_2960.method_60654("minecraft:the_nether"));
        standin$world(class_2960.method_60654("minecraft:the_end"));
    }

    /** getOverworld */
    public class_3218 method_30002() {
        return standin$world(class_2960.method_60654("minecraft:overworld"));
    }

    /** Host: the world with this id, created on first use. */
    public class_3218 standin$world(class_2960 id) {
        return this.worlds.computeIfAbsent(id, key -> new class_3218(this, class_5321.method_29179(class_7924.field_41223, key)));
    }

    /** getResourceManager */
    public class_3300 method_34864() {
        return this.resourceManager;
    }

    /** getWorlds */
    public Iterable<class_3218> method_3738() {
        return this.worlds.values();
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return this.playerManager;
    }

    /** getScoreboard */
    public class_2995 method_3845() {
        return this.scoreboard;
    }

    /** getWorld: only the worlds that exist; the host creates the three vanilla worlds. */
    public class_3218 method_3847(class_5321<class_1937> key) {
        return this.worlds.get(key.method_29177());
    }
}
