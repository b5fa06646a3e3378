/*
 * Keeps entities that DungeonRuntimeManager reports as protected dungeon NPCs alive by hooking the
 * start of three class_1309 methods. hurt is made to return false. die is cancelled, and so is any
 * setHealth call with zero or less. Both cancelled cases first call method_6033 with the value of
 * method_6063.
 */
package jp.fenvinia.cobblemondungeon.mixin;

import jp.fenvinia.cobblemondungeon.dungeon.runtime.DungeonRuntimeManager;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class DungeonNpcDamageProtectionMixin {
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void cobblemondungeon$preventDungeonNpcDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        if (DungeonRuntimeManager.isProtectedDungeonNpcEntity((class_1297) (Object) this)) {
            // Setting a return value cancels hurt and makes it return false, so none of its own
            // logic runs for a protected NPC.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "die", at = @At("HEAD"), cancellable = true)
    private void cobblemondungeon$preventDungeonNpcDeath(class_1282 damageSource, CallbackInfo ci) {
        if (DungeonRuntimeManager.isProtectedDungeonNpcEntity((class_1297) (Object) this)) {
            class_1309 livingEntity = (class_1309) (Object) this;
            livingEntity.method_6033(livingEntity.method_6063());
            ci.cancel();
        }
    }

    @Inject(method = "setHealth", at = @At("HEAD"), cancellable = true)
    private void cobblemondungeon$preventDungeonNpcFatalHealth(float health, CallbackInfo ci) {
        // Positive health writes pass untouched, as do writes to unprotected entities. Only a
        // value of zero or less on a protected NPC is intercepted.
        if (health <= 0.0F && DungeonRuntimeManager.isProtectedDungeonNpcEntity((class_1297) (Object) this)) {
            class_1309 livingEntity = (class_1309) (Object) this;
            livingEntity.method_6033(livingEntity.method_6063());
            ci.cancel();
        }
    }
}
