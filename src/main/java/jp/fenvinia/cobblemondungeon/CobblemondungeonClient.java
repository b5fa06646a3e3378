/*
 * Registers client receivers for the three server-to-client payloads, each deferred onto the
 * client thread. Boss phase data goes to DungeonBossPhaseClientState, trainer textures go into a
 * UUID-keyed cache, and builder state opens a builder screen. On disconnect, both the phase state
 * and the texture cache are cleared so nothing carries into the next session.
 */
package jp.fenvinia.cobblemondungeon;

import jp.fenvinia.cobblemondungeon.client.DungeonBossPhaseClientState;
import jp.fenvinia.cobblemondungeon.client.DungeonBuilderScreen;
import jp.fenvinia.cobblemondungeon.network.DungeonBossPhasePayload;
import jp.fenvinia.cobblemondungeon.network.DungeonBuilderStatePayload;
import jp.fenvinia.cobblemondungeon.network.DungeonTrainerTexturePayload;
import jp.fenvinia.cobblemondungeon.npc.DungeonTrainerTextureClientCache;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class CobblemondungeonClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(
                DungeonBossPhasePayload.TYPE,
                (payload, context) -> context.client().execute(() -> DungeonBossPhaseClientState.put(payload))
        );
        ClientPlayNetworking.registerGlobalReceiver(
                DungeonTrainerTexturePayload.TYPE,
                (payload, context) -> context.client().execute(() -> DungeonTrainerTextureClientCache.put(
                        payload.entityUuid(),
                        payload.textureResource()
                ))
        );
        // Each builder state payload replaces whatever screen is open with a fresh
        // DungeonBuilderScreen built from that payload.
        ClientPlayNetworking.registerGlobalReceiver(
                DungeonBuilderStatePayload.TYPE,
                (payload, context) -> context.client().execute(() -> context.client().method_1507(new DungeonBuilderScreen(payload)))
        );
        // Clearing the phase state here also drops its current battle id.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            DungeonBossPhaseClientState.clear();
            DungeonTrainerTextureClientCache.clear();
        });
    }
}
