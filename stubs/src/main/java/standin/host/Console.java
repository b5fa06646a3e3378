// The host console, the start: loads the mod as Fabric Loader would, runs one server with one player and its client, and reads console lines (HOST.md).
package standin.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1761;
import net.minecraft.class_1937;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3264;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4013;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class Console {
    /**
     * Minecraft's offline mode derives a player's UUID from "OfflinePlayer:" plus the name; this
     * profile hashes the bare name, so its UUID differs from the one an offline server would give
     * "Player".
     */
    private static final GameProfile PROFILE = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private MinecraftServer server;
    private class_3222 player;

    public static void main(String[] args) throws IOException {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--run")) {
                System.setProperty("standin.runDir", args[i + 1]);
            }
        }
        Console console = new Console();
        console.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
            // A trailing space is kept for suggest, so it can list the next argument.
            console.run(line.trim().startsWith("suggest") ? line.stripLeading() : line.trim());
        }
        // Only SERVER_STOPPING fires here. Fabric also fires SERVER_STOPPED once the server has
        // stopped, and a real stop disconnects the player first, which this code does not do.
        ServerLifecycleEvents.SERVER_STOPPING.standin$listeners().forEach(listener -> listener.onServerStopping(console.server));
        HostOutput.line("[host] stopped");
    }

    /** Loads the mod's entrypoints, reloads server data, registers commands, starts the server and joins the player. */
    private void start() throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        JsonObject mod;
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Each entrypoint is read as a plain class-name string. Fabric Loader also accepts an
        // object with a value and an adapter, and getAsString would throw on that here. Client
        // entrypoints also run in the same process as the main ones.
        for (var entry : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) instantiate(entry.getAsString())).onInitialize();
        }
        for (var entry : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) instantiate(entry.getAsString())).onInitializeClient();
        }
        HostOutput.line("[host] loaded " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
        // The creative tabs, as the client builds them: icon and entries come from the mod's lambdas.
        for (class_1761 tab : class_7923.field_44687.standin$entries().values()) {
            HostOutput.line("[host] creative tab " + tab.standin$name().getString() + " (" + HostMenus.stackName(tab.standin$icon()) + "): "
                    + String.join(", ", tab.standin$entries().stream().map(HostMenus::stackName).toList()));
        }

        this.server = new MinecraftServer(new HostResources("data"));
        Host.server = this.server;
        reload();
        CommandRegistrationCallback.EVENT.standin$listeners()
                .forEach(listener -> listener.register(this.dispatcher, new net.minecraft.class_7157() {}, class_2170.class_5364.field_25420));
        // Fabric fires SERVER_STARTING before SERVER_STARTED; only SERVER_STARTED reaches
        // listeners here.
        ServerLifecycleEvents.SERVER_STARTED.standin$listeners().forEach(listener -> listener.onServerStarted(this.server));
        join(new class_3222(this.server, this.server.method_30002(), PROFILE, 2));
        HostOutput.line("[host] Player joined " + this.server.method_30002() + " at 0 64 0");
        drain();
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create entrypoint " + className, exception);
        }
    }

    /** The server-data reload: every registered listener over the data/ folders of the class path. */
    private void reload() {
        for (var listener : ResourceManagerHelper.get(class_3264.field_14190).standin$listeners()) {
            // Only listeners that are synchronous reloaders take part and the rest are skipped,
            // whereas the game runs every registered reloader, including the asynchronous kind.
            if (listener instanceof class_4013 synchronous) {
                synchronous.method_14491(this.server.method_34864());
            }
        }
    }

    private void join(class_3222 joining) {
        this.player = joining;
        Host.player = joining;
        joining.method_5814(0.0, 64.0, 0.0);
        // Joining fires no ServerPlayConnectionEvents or ClientPlayConnectionEvents JOIN
        // listeners, which Fabric calls when a real player connects. The player always starts at 0
        // 64 0 rather than at the world spawn.
        this.server.method_3760().standin$add(joining);
        class_310 client = class_310.method_1551();
        class_638 clientWorld = new class_638(joining.method_51469().method_27983());
        client.field_1687 = clientWorld;
        client.field_1724 = new class_746(clientWorld, PROFILE);
        joining.standin$trackEntities();
    }

    /** Runs one console line. */
    void run(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        HostOutput.line("> " + line);
        String[] words = line.split(" +");
        try {
            if (this.player == null && !words[0].equals("tick")) {
                HostOutput.line("[host] no player online");
                return;
            }
            runWords(line, words);
        } catch (CommandSyntaxException exception) {
            HostOutput.line("[error] " + exception.getMessage());
        } catch (RuntimeException exception) {
            HostOutput.line("[host] " + line + " failed: " + exception);
            exception.printStackTrace();
        }
        drain();
    }

    private void runWords(String line, String[] words) throws CommandSyntaxException {
        class_3218 world = this.player == null ? null : this.player.method_51469();
        switch (words[0].startsWith("/") ? "/" : words[0]) {
            case "/" -> {
                try {
                    this.dispatcher.execute(line.substring(1), this.player.method_5671());
                } catch (RuntimeException exception) {
                    // A command that throws fails with the server's generic error, as in Minecraft.
                    HostOutput.line("[error] An unexpected error occurred trying to execute that command: " + exception.getMessage());
                }
            }
            case "suggest" -> {
                String input = line.substring("suggest".length()).stripLeading();
                var suggestions = this.dispatcher.getCompletionSuggestions(input.startsWith("/") ? input.substring(1) : input, this.player.method_5671()).join();
                HostOutput.line("[suggest] " + String.join(", ", suggestions.getList()));
            }
            case "click" -> HostMenus.click(this.player, Integer.parseInt(words[1]), words.length > 2 ? words[2] : null);
            case "close" -> HostMenus.close(this.player);
            case "press" -> HostScreens.press(Integer.parseInt(words[1]));
            case "render" -> {
                HostScreens.render();
                HostBattles.render();
            }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "tp" -> {
                float yaw = words.length > 4 ? Float.parseFloat(words[4]) : this.player.method_36454();
                float pitch = words.length > 5 ? Float.parseFloat(words[5]) : this.player.method_36455();
                this.player.method_14251(world, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), yaw, pitch);
            }
            case "hold" -> hold(words);
            case "select" -> {
                this.player.method_31548().standin$select(Integer.parseInt(words[1]));
                HostOutput.line("[inventory] selected slot " + words[1] + ": " + HostMenus.stackName(this.player.method_6047()));
            }
            case "inventory" -> {
                for (int slot = 0; slot < this.player.method_31548().method_5439(); slot++) {
                    String stack = HostMenus.describe(this.player.method_31548().method_5438(slot));
                    if (stack != null) {
                        HostOutput.line("[inventory] " + slot + ": " + stack);
                    }
                }
            }
            case "use" -> {
                for (UseItemCallback listener : UseItemCallback.EVENT.standin$listeners()) {
                    if (listener.interact(this.player, world, class_1268.field_5808).standin$result() != class_1269.field_5811) {
                        break;
                    }
                }
            }
            case "useblock" -> {
                class_3965 hit = new class_3965(blockPos(words));
                for (UseBlockCallback listener : UseBlockCallback.EVENT.standin$listeners()) {
                    if (listener.interact(this.player, world, class_1268.field_5808, hit) != class_1269.field_5811) {
                        break;
                    }
                }
            }
            case "hitblock" -> {
                class_2338 pos = blockPos(words);
                for (AttackBlockCallback listener : AttackBlockCallback.EVENT.standin$listeners()) {
                    // The face passed is always up, where Minecraft passes the face the player
                    // actually struck.
                    if (listener.interact(this.player, world, class_1268.field_5808, pos, class_2350.field_11036) != class_1269.field_5811) {
                        break;
                    }
                }
            }
            case "useentity" -> {
                class_1297 entity = entity(world, words[1]);
                // As in Minecraft, the off hand gets the use when the main hand's is not accepted.
                class_1269 result = class_1269.field_5811;
                for (class_1268 hand : class_1268.values()) {
                    for (UseEntityCallback listener : UseEntityCallback.EVENT.standin$listeners()) {
                        result = listener.interact(this.player, world, hand, entity, new class_3966());
                        if (result != class_1269.field_5811) {
                            break;
                        }
                    }
                    if (result.method_23665()) {
                        break;
                    }
                }
                if (result == class_1269.field_5811) {
                    HostOutput.line("[entity] " + entity.standin$name() + " got Minecraft's own use");
                }
            }
            case "hitentity" -> {
                class_1297 entity = entity(world, words[1]);
                class_1269 result = class_1269.field_5811;
                for (AttackEntityCallback listener : AttackEntityCallback.EVENT.standin$listeners()) {
                    result = listener.interact(this.player, world, class_1268.field_5808, entity, new class_3966());
                    if (result != class_1269.field_5811) {
                        break;
                    }
                }
                // Unhandled attacks hurt a living target, as Minecraft's own attack does; a cancelled
                // attack hurts nothing.
                boolean hurt = result == class_1269.field_5811 && entity instanceof class_1309 living
                        && living.method_5643(new class_1282(this.player), 1.0f);
                // The damage is always 1.0 whatever the player holds, whereas Minecraft's attack
                // uses the player's attack damage attribute.
                if (!hurt) {
                    HostOutput.line("[entity] " + entity.standin$name() + " was not hurt");
                }
            }
            case "reloadentity" -> reloadEntity(world, entity(world, words[1]));
            case "throwball" -> {
                if (entity(world, words[1]) instanceof PokemonEntity pokemonEntity) {
                    HostBattles.throwBall(this.player, pokemonEntity);
                } else {
                    HostOutput.line("[ball] that is not a Pokemon");
                }
            }
            case "entities" -> world.standin$entities().forEach(entity -> HostOutput.line(entity.standin$describe()));
            case "party" -> {
                if (words.length > 2 && words[1].equals("add")) {
                    HostOutput.line(HostParty.add(this.player, line.substring(line.indexOf("add") + 4).trim()));
                } else {
                    HostParty.describe(this.player).forEach(HostOutput::line);
                }
            }
            case "score" -> {
                this.server.method_3845().standin$setScore(this.player, words[1], Integer.parseInt(words[2]));
                HostOutput.line("[score] " + words[1] + " = " + words[2]);
            }
            case "op" -> {
                this.player.standin$setPermissionLevel(Integer.parseInt(words[1]));
                HostOutput.line("[player] permission level " + words[1]);
            }
            case "battle" -> {
                switch (words[1]) {
                    case "message" -> HostBattles.message(this.player, line.substring(line.indexOf("message") + 8));
                    case "faint" -> HostBattles.faint(this.player, words[2]);
                    default -> HostBattles.end(this.player, words[1]);
                }
            }
            case "die" -> this.player.method_5643(new class_1282(null), Float.MAX_VALUE);
            case "respawn" -> respawn();
            case "quit" -> quit();
            default -> HostOutput.line("[host] unknown line: " + line);
        }
    }

    /** The player's held stack becomes COUNT of ITEM (e.g. cobblemondungeon:dungeon_manager). */
    private void hold(String[] words) {
        class_2960 id = class_2960.method_60654(words[1]);
        var item = class_7923.field_41178.method_17966(id);
        if (item.isEmpty()) {
            HostOutput.line("[host] unknown item " + id);
            return;
        }
        class_1799 stack = new class_1799(item.get(), words.length > 2 ? Integer.parseInt(words[2]) : 1);
        this.player.method_31548().standin$setSelectedStack(stack);
        HostOutput.line("[inventory] holding " + stack.method_7947() + " " + HostMenus.stackName(stack));
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            this.server.standin$runTasks();
            ServerTickEvents.END_SERVER_TICK.standin$listeners().forEach(listener -> listener.onEndTick(this.server));
            if (this.player != null) {
                this.player.standin$clientTickTracked();
            }
            HostBattles.clientTick();
            drain();
        }
    }

    /** The work queued on the server thread and the client thread between ticks. */
    private void drain() {
        this.server.standin$runTasks();
        class_310.method_1551().standin$runTasks();
    }

    private void respawn() {
        if (this.player.method_5805()) {
            HostOutput.line("[player] is alive");
            return;
        }
        class_3222 old = this.player;
        join(new class_3222(this.server, this.server.method_30002(), PROFILE, old.standin$permissionLevel()));
        HostOutput.line("[player] respawned at 0 64 0");
        ServerPlayerEvents.AFTER_RESPAWN.standin$listeners().forEach(listener -> listener.afterRespawn(old, this.player, false));
    }

    private void quit() {
        class_3222 leaving = this.player;
        ServerPlayConnectionEvents.DISCONNECT.standin$listeners().forEach(listener -> listener.onPlayDisconnect(new class_3244(leaving), this.server));
        ClientPlayConnectionEvents.DISCONNECT.standin$listeners().forEach(listener -> listener.onPlayDisconnect(new class_634(), class_310.method_1551()));
        this.server.method_3760().standin$remove(leaving);
        this.player = null;
        Host.player = null;
        HostOutput.line("[player] Player left");
    }

    /**
     * {@code reloadentity N}: saves entity N (saveWithoutId, printed), removes it and loads the saved
     * NBT into a new entity of its type, which is spawned, as a chunk unload and load would.
     */
    private static void reloadEntity(class_3218 world, class_1297 entity) {
        class_2487 nbt = entity.method_5647(new class_2487());
        HostOutput.line("[entity] saved #" + entity.standin$number() + " " + nbt);
        entity.method_31472();
        class_1297 loaded;
        try {
            // Minecraft's chunk loading picks the entity type from the "id" key of the saved NBT
            // and builds the entity through that type. saveWithoutId leaves that key out, so here
            // the type comes from the Java class and its constructor that takes only the world.
            loaded = entity.getClass().getConstructor(class_1937.class).newInstance(world);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("cannot create a " + entity.getClass().getSimpleName(), exception);
        }
        loaded.method_5651(nbt);
        world.method_8649(loaded);
    }

    private static class_2338 blockPos(String[] words) {
        return new class_2338(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private static class_1297 entity(class_3218 world, String number) {
        int wanted = Integer.parseInt(number.replace("#", ""));
        return world.standin$entities().stream().filter(entity -> entity.standin$number() == wanted).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no entity #" + wanted + " (" + Arrays.toString(world.standin$entities().stream().map(class_1297::standin$number).toArray()) + ")"));
    }
}
