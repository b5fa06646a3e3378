package jp.fenvinia.cobblemondungeon.dungeon.runtime;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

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
import net.minecraft.class_2170;
import net.minecraft.class_3264;
import net.minecraft.server.MinecraftServer;

/**
 * Wires dungeon runtime behaviour into the server: resource reloads, ticking, lifecycle, player
 * interaction callbacks and the whole /dungeon command tree.
 */
public final class DungeonRuntimeManager {
    /**
     * This one registry instance is handed to the reload listener and read by the commands and
     * handlers, so reloads must refill it in place rather than replace it.
     */
    private final DungeonRegistry registry = new DungeonRegistry();
    /**
     * Null until SERVER_STARTED fires; register() never assigns it anywhere else.
     */
    private MinecraftServer currentServer;

    /**
     * Every registration here adds a listener without removing earlier ones, so calling this more
     * than once would make each event, tick and command fire twice.
     */
    private void register() {
        // The reloader gets the same registry object this manager reads, which is how reloaded
        // data reaches the runtime without another handoff.
        ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new DungeonResourceReloader(registry));
        // Runs once per server tick, after the tick's own work, so any per-tick state it reads
        // reflects that tick's world changes.
        ServerTickEvents.END_SERVER_TICK.register(this::tick);
        // Keeps a handle to the running server for code that has no event parameter to take it
        // from.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Assigned before refreshJoinNpcBindings runs, so that call already sees the started
            // server in currentServer.
            currentServer = server;
            refreshJoinNpcBindings();
        });
        // Clears runtime state while the server is stopping; currentServer is not nulled here and
        // keeps the stopping server until the next SERVER_STARTED.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> reset());
        // Only the new player object is passed, since respawn replaces the old one; the alive flag
        // is ignored, so every respawn takes the same path.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> handlePlayerRespawn(newPlayer));
        // The disconnecting player is taken from the connection handler, and the server argument
        // is not used.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> handlePlayerDisconnect(handler.method_32311()));
        // These Fabric callbacks return an action result, so the handlers can stop a block break,
        // attack or use before vanilla handling runs.
        AttackBlockCallback.EVENT.register(this::onAttackBlock);
        AttackEntityCallback.EVENT.register(this::onAttackEntity);
        UseBlockCallback.EVENT.register(this::onUseBlock);
        UseItemCallback.EVENT.register(this::onUseItem);
        UseEntityCallback.EVENT.register(this::onUseEntity);

        // The registry access and environment arguments are not consulted, so the same tree is
        // registered in every command environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("dungeon")
                .requires(this::canUseDungeonCommand)
                .executes(ctx -> rootCommand(ctx.getSource()))
                .then(class_2170.method_9247("join").requires(source -> canUseStaffCommand(source, "cobblemondungeon.command.join"))
                    .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> joinCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                .then(class_2170.method_9247("leave").requires(DungeonRuntimeManager::canLeaveDungeonCommand).executes(ctx -> leaveCommand(ctx.getSource())))
                .then(class_2170.method_9247("list").requires(source -> canUseStaffCommand(source, "cobblemondungeon.command.list")).executes(ctx -> listCommand(ctx.getSource())))
                .then(class_2170.method_9247("manage").requires(source -> canUseStaffCommand(source, "cobblemondungeon.command.manage")).executes(ctx -> manageCommand(ctx.getSource())))
                .then(class_2170.method_9247("edit").requires(source -> canUseStaffCommand(source, "cobblemondungeon.command.edit"))
                    .then(class_2170.method_9247("start").then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> startEditModeCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                    .then(class_2170.method_9247("stop").executes(ctx -> stopEditModeCommand(ctx.getSource()))))
                .then(class_2170.method_9247("create").requires(source -> canUseStaffCommand(source, "cobblemondungeon.command.create"))
                    .then(class_2170.method_9244("id", StringArgumentType.word())
                        .executes(ctx -> createDungeonCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id"), null))
                        .then(class_2170.method_9244("world", StringArgumentType.greedyString()).suggests(this::suggestWorldIds).executes(ctx -> createDungeonCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "world"))))))
                .then(class_2170.method_9247("rename").requires(source -> canUseStaffCommand(source, "cobblemondungeon.command.rename"))
                    .then(class_2170.method_9244("from", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                        .then(class_2170.method_9244("to", StringArgumentType.word()).executes(ctx -> renameDungeonCommand(ctx.getSource(), StringArgumentType.getString(ctx, "from"), StringArgumentType.getString(ctx, "to")))))
                )
                .then(class_2170.method_9247("validate").requires(source -> canUseStaffCommand(source, "cobblemondungeon.command.validate"))
                    .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> validateDungeonCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id"))))
                )
                .then(class_2170.method_9247("joincondition").requires(source -> canUseStaffCommand(source, "cobblemondungeon.command.joincondition"))
                    .then(class_2170.method_9247("clear").then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> clearJoinConditionsCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon")))))
                    .then(class_2170.method_9247("list").then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> listJoinConditionsCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon")))))
                    .then(class_2170.method_9247("add")
                        .then(class_2170.method_9247("inventory_empty")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .executes(ctx -> addJoinInventoryEmptyConditionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), null))
                                .then(class_2170.method_9244("message", StringArgumentType.greedyString()).executes(ctx -> addJoinInventoryEmptyConditionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "message")))))
                        )
                        .then(class_2170.method_9247("scoreboard")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("objective", StringArgumentType.word())
                                    .then(class_2170.method_9244("comparison", StringArgumentType.word()).suggests(this::suggestScoreboardComparisons)
                                        .then(class_2170.method_9244("value", IntegerArgumentType.integer())
                                            .executes(ctx -> addJoinScoreboardConditionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "objective"), StringArgumentType.getString(ctx, "comparison"), IntegerArgumentType.getInteger(ctx, "value"), null))
                                            .then(class_2170.method_9244("message", StringArgumentType.greedyString()).executes(ctx -> addJoinScoreboardConditionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "objective"), StringArgumentType.getString(ctx, "comparison"), IntegerArgumentType.getInteger(ctx, "value"), StringArgumentType.getString(ctx, "message")))))))))
                    )
                )
                .then(class_2170.method_9247("set").requires(source -> canUseStaffCommand(source, "cobblemondungeon.command.set"))
                    .then(class_2170.method_9247("entry")
                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> setEntryCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                    .then(class_2170.method_9247("exit")
                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> setExitCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                    .then(class_2170.method_9247("world")
                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9247("here").executes(ctx -> setWorldHereCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id"))))
                            .then(class_2170.method_9244("world", StringArgumentType.greedyString()).suggests(this::suggestWorldIds).executes(ctx -> setWorldCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "world"))))))
                    .then(class_2170.method_9247("healcount")
                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("count", IntegerArgumentType.integer(0, 999)).executes(ctx -> setHealCountCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id"), IntegerArgumentType.getInteger(ctx, "count"))))))
                    .then(class_2170.method_9247("storeinventory")
                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("enabled", BoolArgumentType.bool()).executes(ctx -> setStoreInventoryOnJoinCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id"), BoolArgumentType.getBool(ctx, "enabled"))))))
                    .then(class_2170.method_9247("pos1")
                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> setBoundsPos1Command(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                    .then(class_2170.method_9247("pos2")
                        .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> setBoundsPos2Command(ctx.getSource(), StringArgumentType.getString(ctx, "id"))))))
                .then(class_2170.method_9247("area").requires(source -> canUseStaffCommand(source, "cobblemondungeon.command.area"))
                    .then(class_2170.method_9247("create")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("area", StringArgumentType.word())
                                .then(class_2170.method_9244("type", StringArgumentType.word()).suggests(this::suggestAreaTypes).executes(ctx -> createAreaCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "area"), StringArgumentType.getString(ctx, "type")))))))
                    .then(class_2170.method_9247("setspawn")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("area", StringArgumentType.word()).suggests(this::suggestAreaIds).executes(ctx -> setAreaSpawnCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "area"))))))
                    .then(class_2170.method_9247("setpos1")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("area", StringArgumentType.word()).suggests(this::suggestAreaIds).executes(ctx -> setAreaBoundsPos1Command(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "area"))))))
                    .then(class_2170.method_9247("setpos2")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("area", StringArgumentType.word()).suggests(this::suggestAreaIds).executes(ctx -> setAreaBoundsPos2Command(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "area"))))))
                    .then(class_2170.method_9247("list")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> listAreasCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"))))))
                .then(class_2170.method_9247("gate").requires(source -> canUseStaffCommand(source, "cobblemondungeon.command.gate"))
                    .then(class_2170.method_9247("create")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("gate", StringArgumentType.word())
                                .then(class_2170.method_9244("fromArea", StringArgumentType.word()).suggests(this::suggestAreaIds)
                                    .then(class_2170.method_9244("toArea", StringArgumentType.word()).suggests(this::suggestAreaIds).executes(ctx -> createGateCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"), StringArgumentType.getString(ctx, "fromArea"), StringArgumentType.getString(ctx, "toArea"))))))))
                    .then(class_2170.method_9247("delete")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("gate", StringArgumentType.word()).suggests(this::suggestGateIds).executes(ctx -> deleteGateCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"))))))
                    .then(class_2170.method_9247("setpos1")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("gate", StringArgumentType.word()).suggests(this::suggestGateIds).executes(ctx -> setGateBoundsPos1Command(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"))))))
                    .then(class_2170.method_9247("setpos2")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("gate", StringArgumentType.word()).suggests(this::suggestGateIds).executes(ctx -> setGateBoundsPos2Command(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"))))))
                    .then(class_2170.method_9247("condition")
                        .then(class_2170.method_9247("clear")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("gate", StringArgumentType.word()).suggests(this::suggestGateIds).executes(ctx -> clearGateConditionsCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"))))))
                        .then(class_2170.method_9247("trainer")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("gate", StringArgumentType.word()).suggests(this::suggestGateIds)
                                    .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds).executes(ctx -> addGateTrainerConditionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"), StringArgumentType.getString(ctx, "trainer")))))))
                        .then(class_2170.method_9247("role")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("gate", StringArgumentType.word()).suggests(this::suggestGateIds)
                                    .then(class_2170.method_9244("role", StringArgumentType.word()).suggests(this::suggestRoles).executes(ctx -> addGateRoleConditionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"), StringArgumentType.getString(ctx, "role")))))))
                        .then(class_2170.method_9247("count")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("gate", StringArgumentType.word()).suggests(this::suggestGateIds)
                                    .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 999)).executes(ctx -> addGateCountConditionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"), IntegerArgumentType.getInteger(ctx, "count")))))))
                        .then(class_2170.method_9247("flag")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("gate", StringArgumentType.word()).suggests(this::suggestGateIds)
                                    .then(class_2170.method_9244("flag", StringArgumentType.word()).executes(ctx -> addGateFlagConditionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "gate"), StringArgumentType.getString(ctx, "flag")))))))
                    )
                    .then(class_2170.method_9247("list")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> listGatesCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"))))))
                .then(class_2170.method_9247("pool").requires(source -> canUseStaffCommand(source, "cobblemondungeon.command.pool"))
                    .then(class_2170.method_9247("addcurrent")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("type", StringArgumentType.word()).suggests(this::suggestPoolTypes)
                                .then(class_2170.method_9244("id", StringArgumentType.word())
                                    .executes(ctx -> addCurrentPartyToPoolCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "type"), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "id")))
                                    .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                                        .executes(ctx -> addCurrentPartyToPoolCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "type"), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "name"))))))))
                    .then(class_2170.method_9247("remove")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("type", StringArgumentType.word()).suggests(this::suggestPoolTypes)
                                .then(class_2170.method_9244("id", StringArgumentType.word()).suggests(this::suggestPoolEntryIds)
                                    .executes(ctx -> removePoolEntryCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "type"), StringArgumentType.getString(ctx, "id")))))))
                    .then(class_2170.method_9247("list")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("type", StringArgumentType.word()).suggests(this::suggestPoolTypes)
                                .executes(ctx -> listPoolEntriesCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "type")))))))
                .then(class_2170.method_9247("npc").requires(source -> canUseStaffCommand(source, "cobblemondungeon.command.npc"))
                    .then(class_2170.method_9247("list")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> listNpcCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon")))))
                    .then(class_2170.method_9247("create")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("trainer", StringArgumentType.word())
                                .then(class_2170.method_9244("role", StringArgumentType.word()).suggests(this::suggestRoles)
                                    .then(class_2170.method_9244("trigger", StringArgumentType.word()).suggests(this::suggestTriggers).executes(ctx -> createNpcCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"), StringArgumentType.getString(ctx, "role"), StringArgumentType.getString(ctx, "trigger"))))))))
                    .then(class_2170.method_9247("slot")
                        .then(class_2170.method_9247("create")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("area", StringArgumentType.word()).suggests(this::suggestAreaIds)
                                    .then(class_2170.method_9244("slot", StringArgumentType.word())
                                        .then(class_2170.method_9244("trigger", StringArgumentType.word()).suggests(this::suggestTriggers).executes(ctx -> createExploreSlotCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "area"), StringArgumentType.getString(ctx, "slot"), StringArgumentType.getString(ctx, "trigger")))))))))
                    .then(class_2170.method_9247("setpos")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds).executes(ctx -> setNpcPositionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"))))))
                    .then(class_2170.method_9247("setarea")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds)
                                .then(class_2170.method_9244("area", StringArgumentType.word()).suggests(this::suggestAreaIds).executes(ctx -> setNpcAreaCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"), StringArgumentType.getString(ctx, "area")))))))
                    .then(class_2170.method_9247("vision")
                        .then(class_2170.method_9247("visible")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds)
                                    .then(class_2170.method_9244("enabled", BoolArgumentType.bool()).executes(ctx -> setNpcVisionVisibleCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"), BoolArgumentType.getBool(ctx, "enabled"))))))))
                    .then(class_2170.method_9247("join")
                        .then(class_2170.method_9247("spawn")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> spawnJoinNpcCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon")))))
                        .then(class_2170.method_9247("remove")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds).executes(ctx -> removeJoinNpcCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"))))))
                    .then(class_2170.method_9247("rotate")
                        .then(class_2170.method_9247("add")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds).executes(ctx -> addNpcRotationYawCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"))))))
                        .then(class_2170.method_9247("clear")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds).executes(ctx -> clearNpcRotationCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"))))))
                        .then(class_2170.method_9247("interval")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds)
                                    .then(class_2170.method_9244("ticks", IntegerArgumentType.integer(0, 12000)).executes(ctx -> setNpcRotationIntervalCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"), IntegerArgumentType.getInteger(ctx, "ticks")))))))
                        .then(class_2170.method_9247("status")
                            .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                                .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds)
                                    .executes(ctx -> npcRotationStatusCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"))))))))
                .then(class_2170.method_9247("debug").requires(source -> canUseStaffCommand(source, "cobblemondungeon.command.debug"))
                    .then(class_2170.method_9247("instanttest")
                        .executes(ctx -> createInstantTestDungeonCommand(ctx.getSource(), null))
                        .then(class_2170.method_9244("id", StringArgumentType.word())
                            .executes(ctx -> createInstantTestDungeonCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                    .then(class_2170.method_9247("instantbosstest")
                        .executes(ctx -> createInstantBossTestDungeonCommand(ctx.getSource(), null))
                        .then(class_2170.method_9244("id", StringArgumentType.word())
                            .executes(ctx -> createInstantBossTestDungeonCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                    .then(class_2170.method_9247("instantlabtest")
                        .executes(ctx -> createInstantLabTestDungeonCommand(ctx.getSource(), null))
                        .then(class_2170.method_9244("id", StringArgumentType.word())
                            .executes(ctx -> createInstantLabTestDungeonCommand(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                    .then(class_2170.method_9247("vision")
                        .then(class_2170.method_9244("dungeon", StringArgumentType.word()).suggests(this::suggestDungeonIds)
                            .then(class_2170.method_9244("trainer", StringArgumentType.word()).suggests(this::suggestTrainerIds)
                                .executes(ctx -> debugVisionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"), 200L))
                                .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, 300))
                                    .executes(ctx -> debugVisionCommand(ctx.getSource(), StringArgumentType.getString(ctx, "dungeon"), StringArgumentType.getString(ctx, "trainer"), IntegerArgumentType.getInteger(ctx, "seconds") * 20L)))))))
                .then(class_2170.method_9247("reload").requires(source -> canUseStaffCommand(source, "cobblemondungeon.command.reload")).executes(ctx -> reloadCommand(ctx.getSource()))));
        });
    }

}
