/*
 * Drives the client-side texture of Cobblemon NPCs from a configured string. The string comes from
 * DungeonTrainerTextureClientCache, or else from the entity's synced TEXTURE_RESOURCE value. It
 * resolves to an existing resource or to the fixed fallback, and is written into the delegate's
 * MoLang runtime as the texture variable. This runs after initialize, when that synced entry
 * changes, and on any tick whose non-null string differs from the last one applied.
 */
package jp.fenvinia.cobblemondungeon.mixin;

import com.cobblemon.mod.common.client.entity.NPCClientDelegate;
import com.cobblemon.mod.common.entity.npc.NPCEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jp.fenvinia.cobblemondungeon.npc.DungeonTrainerTextureClientCache;
import jp.fenvinia.cobblemondungeon.npc.DungeonTrainerTextureSync;

import net.minecraft.class_2940;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NPCClientDelegate.class)
public abstract class NPCClientDelegateTextureMixin {
    private static final class_2960 FALLBACK_TEXTURE = class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png");

    @Shadow(remap = false)
    public NPCEntity npcEntity;

    /**
     * Holds the configured string, not the resolved texture. It is set even when resolution falls
     * back or the reflective write does nothing, so tick does not retry the same string.
     */
    @Unique
    private String cobblemondungeon$lastAppliedTexture = null;

    @Inject(method = "initialize", at = @At("TAIL"), remap = false)
    private void cobblemondungeon$initialize(NPCEntity entity, CallbackInfo ci) {
        this.cobblemondungeon$applyConfiguredTexture();
    }

    @Inject(method = "tick", at = @At("TAIL"), remap = false)
    private void cobblemondungeon$tick(NPCEntity entity, CallbackInfo ci) {
        String configured = this.cobblemondungeon$getConfiguredTexture();
        // A null configured value never triggers a reapply here, so whatever was applied last
        // stays until a different non-null string appears.
        if (configured != null && !configured.equals(this.cobblemondungeon$lastAppliedTexture)) {
            this.cobblemondungeon$applyConfiguredTexture();
        }
    }

    @Inject(method = "onSyncedDataUpdated", at = @At("TAIL"))
    private void cobblemondungeon$onSyncedDataUpdated(class_2940<?> data, CallbackInfo ci) {
        if (data == DungeonTrainerTextureSync.TEXTURE_RESOURCE) {
            this.cobblemondungeon$applyConfiguredTexture();
        }
    }

    @Unique
    private void cobblemondungeon$applyConfiguredTexture() {
        String configured = this.cobblemondungeon$getConfiguredTexture();
        class_2960 texture = this.cobblemondungeon$resolveTexture(configured);
        this.cobblemondungeon$applyRuntimeTexture(texture.toString());
        this.cobblemondungeon$lastAppliedTexture = configured;
    }

    @Unique
    private String cobblemondungeon$getConfiguredTexture() {
        // A non-blank cache entry wins over the synced data value; a blank or missing entry defers
        // to it.
        String configured = DungeonTrainerTextureClientCache.get(this.npcEntity.method_5667());
        if (configured != null && !configured.isBlank()) {
            return configured;
        }

        return this.npcEntity.method_5841().method_12789(DungeonTrainerTextureSync.TEXTURE_RESOURCE);
    }

    @Unique
    private class_2960 cobblemondungeon$resolveTexture(String configured) {
        if (configured == null || configured.isBlank()) {
            return FALLBACK_TEXTURE;
        }

        try {
            // Parse errors are swallowed and, like a resource that the lookup reports absent, lead
            // to FALLBACK_TEXTURE.
            class_2960 texture = class_2960.method_60654(configured.trim());
            if (class_310.method_1551().method_1478().method_14486(texture).isPresent()) {
                return texture;
            }
        } catch (Exception ignored) {
        }

        return FALLBACK_TEXTURE;
    }

    // Sets the "texture" variable of the delegate's MoLang runtime via reflection
    @Unique
    private void cobblemondungeon$applyRuntimeTexture(String texture) {
        try {
            // The field must be declared under exactly this name on NPCClientDelegate's direct
            // superclass; otherwise the exception is swallowed and nothing changes.
            Field runtimeField = NPCClientDelegate.class.getSuperclass().getDeclaredField("runtime");
            runtimeField.setAccessible(true);
            Object runtime = runtimeField.get(this);

            if (runtime == null) {
                return;
            }

            Method getEnvironment = runtime.getClass().getMethod("getEnvironment");
            Object environment = getEnvironment.invoke(runtime);
            Class<?> stringValueClass = Class.forName("com.bedrockk.molang.runtime.value.StringValue");
            Object stringValue = stringValueClass.getConstructor(String.class).newInstance(texture);
            // The MoLang classes are loaded by name, so if they are absent or their signatures
            // differ this method quietly does nothing.
            Method setSimpleVariable = environment.getClass().getMethod("setSimpleVariable", String.class, Class.forName("com.bedrockk.molang.runtime.value.MoValue"));

            setSimpleVariable.invoke(environment, "texture", stringValue);
        } catch (Exception ignored) {
        }
    }
}
