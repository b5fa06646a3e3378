/*
 * Gives Cobblemon NPC entities a trainer texture string, stored as synced entity data and
 * persisted in NBT. NPCEntity is made to implement DungeonTrainerTextureHolder, so other code
 * reads and sets the string through that interface. The synced entry starts empty. Saving writes
 * the NBT key only for a non-blank value. Loading either hands a stored value to
 * DungeonNpcTextureApplier or resets the entry to empty.
 */
package jp.fenvinia.cobblemondungeon.mixin;

import com.cobblemon.mod.common.entity.npc.NPCEntity;

import jp.fenvinia.cobblemondungeon.npc.DungeonNpcTextureApplier;
import jp.fenvinia.cobblemondungeon.npc.DungeonTrainerTextureHolder;
import jp.fenvinia.cobblemondungeon.npc.DungeonTrainerTextureSync;

import net.minecraft.class_2487;
import net.minecraft.class_2945;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(NPCEntity.class)
public abstract class NPCEntityTextureMixin implements DungeonTrainerTextureHolder {
    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void cobblemondungeon$defineSynchedData(class_2945.class_9222 builder, CallbackInfo ci) {
        // The empty default is the value that the blank checks in save and load treat as no
        // texture.
        builder.method_56912(DungeonTrainerTextureSync.TEXTURE_RESOURCE, "");
    }

    @Inject(method = "saveWithoutId", at = @At("RETURN"), cancellable = true)
    private void cobblemondungeon$saveWithoutId(class_2487 nbt, CallbackInfoReturnable<class_2487> cir) {
        String textureResource = this.cobblemondungeon$getTrainerTextureResource();

        if (!textureResource.isBlank()) {
            // Adds the key to the compound the original save returned, so its result is extended
            // rather than replaced.
            cir.getReturnValue().method_10582(DungeonTrainerTextureSync.NBT_KEY, textureResource);
        }
    }

    @Inject(method = "load", at = @At("TAIL"))
    private void cobblemondungeon$load(class_2487 nbt, CallbackInfo ci) {
        String loaded = nbt.method_10545(DungeonTrainerTextureSync.NBT_KEY)
            ? nbt.method_10558(DungeonTrainerTextureSync.NBT_KEY)
            : "";

        if (!loaded.isBlank()) {
            // A stored value goes through DungeonNpcTextureApplier, with the entity and the string
            // form of its method_5667 value, rather than straight into synced data.
            DungeonNpcTextureApplier.applyTexture(
                (NPCEntity) (Object) this,
                loaded,
                ((NPCEntity) (Object) this).method_5667().toString()
            );
        } else {
            this.cobblemondungeon$setTrainerTextureResource("");
        }
    }

    @Override
    public void cobblemondungeon$setTrainerTextureResource(String textureResource) {
        NPCEntity npc = (NPCEntity) (Object) this;
        // Null is stored as an empty string, so this setter never puts null into the synced entry.
        npc.method_5841().method_12778(DungeonTrainerTextureSync.TEXTURE_RESOURCE, textureResource == null ? "" : textureResource);
    }

    @Override
    public String cobblemondungeon$getTrainerTextureResource() {
        NPCEntity npc = (NPCEntity) (Object) this;
        return npc.method_5841().method_12789(DungeonTrainerTextureSync.TEXTURE_RESOURCE);
    }
}
