/*
 * Registers seven plain items and a creative tab that lists them while the class loads. On
 * initialization it wires up networking: three server-to-client payload types and one
 * client-to-server builder action, which is forwarded to DungeonRuntimeManager together with the
 * sending player. Battle integration and the dungeon runtime are initialized after the payload
 * types. A tracking listener pushes any stored trainer texture to each player who starts tracking
 * an NPC.
 */
package jp.fenvinia.cobblemondungeon;

import com.cobblemon.mod.common.entity.npc.NPCEntity;

import jp.fenvinia.cobblemondungeon.dungeon.runtime.DungeonRuntimeManager;
import jp.fenvinia.cobblemondungeon.integration.battle.BattleIntegrationManager;
import jp.fenvinia.cobblemondungeon.network.DungeonBossPhasePayload;
import jp.fenvinia.cobblemondungeon.network.DungeonBuilderActionPayload;
import jp.fenvinia.cobblemondungeon.network.DungeonBuilderStatePayload;
import jp.fenvinia.cobblemondungeon.network.DungeonTrainerTexturePayload;
import jp.fenvinia.cobblemondungeon.npc.DungeonTrainerTextureHolder;
import jp.fenvinia.cobblemondungeon.npc.DungeonTrainerTextureSync;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cobblemondungeon implements ModInitializer {
    public static final String MOD_ID = "cobblemondungeon";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Static item fields are registered while the class initializes, so they already exist when
     * onInitialize runs. Each one is built with freshly created, unconfigured settings.
     */
    public static final class_1792 DUNGEON_RELIC = registerItem(
            "dungeon_relic",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 DUNGEON_MANAGER = registerItem(
            "dungeon_manager",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 DUNGEON_BUILDER = registerItem(
            "dungeon_builder",
            new class_1792(new class_1792.class_1793())
    );
    public static final class_1792 JOIN_NPC_CLEANER = registerItem(
            "join_npc_cleaner",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 DUNGEON_FLOW_ARROW = registerItem(
            "dungeon_flow_arrow",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 DUNGEON_FLOW_ARROW_LEFT = registerItem(
            "dungeon_flow_arrow_left",
            new class_1792(new class_1792.class_1793())
    );

    public static final class_1792 DUNGEON_FLOW_ARROW_DOWN = registerItem(
            "dungeon_flow_arrow_down",
            new class_1792(new class_1792.class_1793())
    );

    /**
     * The tab uses the manager item as its icon, and the list below fixes the order of its
     * entries. It refers to the item fields above, which static initialization fills in first
     * because they are declared earlier.
     */
    public static final class_1761 DUNGEON_TAB = class_2378.method_10230(
            class_7923.field_44687,
            class_2960.method_60655(MOD_ID, "main"),
            FabricItemGroup.builder()
                    .method_47321(class_2561.method_43471("itemGroup.cobblemondungeon.main"))
                    .method_47320(() -> new class_1799(DUNGEON_MANAGER))
                    .method_47317((context, entries) -> {
                        entries.method_45421(DUNGEON_MANAGER);
                        entries.method_45421(DUNGEON_BUILDER);
                        entries.method_45421(DUNGEON_RELIC);
                        entries.method_45421(JOIN_NPC_CLEANER);
                        entries.method_45421(DUNGEON_FLOW_ARROW);
                        entries.method_45421(DUNGEON_FLOW_ARROW_LEFT);
                        entries.method_45421(DUNGEON_FLOW_ARROW_DOWN);
                    })
                    .method_47324()
    );

    /**
     * Registers the item under the mod's namespace with the given path. It returns the registered
     * instance so that each static field can hold it directly.
     */
    private static class_1792 registerItem(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MOD_ID, name), item);
    }

    @Override
    public void onInitialize() {
        DungeonTrainerTextureSync.initialize();
        // Payload types are registered before the receiver and the sends below use them. Three go
        // from server to client, and only the builder action goes from client to server.
        PayloadTypeRegistry.playS2C().register(DungeonBossPhasePayload.TYPE, DungeonBossPhasePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DungeonTrainerTexturePayload.TYPE, DungeonTrainerTexturePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DungeonBuilderStatePayload.TYPE, DungeonBuilderStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DungeonBuilderActionPayload.TYPE, DungeonBuilderActionPayload.CODEC);
        // The action is queued with the server's execute, so DungeonRuntimeManager receives it as
        // a scheduled server task along with the player who sent it.
        ServerPlayNetworking.registerGlobalReceiver(
                DungeonBuilderActionPayload.TYPE,
                (payload, context) -> context.server().execute(() -> DungeonRuntimeManager.handleDungeonBuilderAction(context.player(), payload))
        );
        BattleIntegrationManager.initialize();
        DungeonRuntimeManager.initialize();
        // When a player begins tracking an NPC that carries a trainer texture, the texture is
        // written into the NPC's tracked data. It is also sent directly as a payload keyed by the
        // NPC's UUID, so the client can get it from either source.
        EntityTrackingEvents.START_TRACKING.register((trackedEntity, player) -> {
            if (!(trackedEntity instanceof NPCEntity npc)) {
                return;
            }
            // The cast assumes every NPCEntity also implements DungeonTrainerTextureHolder. If one
            // does not, this listener throws ClassCastException.
            String textureResource = ((DungeonTrainerTextureHolder) npc).cobblemondungeon$getTrainerTextureResource();
            // A null or blank value means the NPC has no custom texture, so nothing is synced.
            if (textureResource == null || textureResource.isBlank()) {
                return;
            }
            npc.method_5841().method_49743(
                    DungeonTrainerTextureSync.TEXTURE_RESOURCE,
                    textureResource,
                    true
            );
            ServerPlayNetworking.send(
                    player,
                    new DungeonTrainerTexturePayload(npc.method_5667(), textureResource)
            );
        });
    }
}
