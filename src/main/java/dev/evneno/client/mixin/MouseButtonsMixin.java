package dev.evneno.client.mixin;

import dev.evneno.client.EasyPlacement;
import dev.evneno.client.EvneNoClient;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands the use and attack buttons to the wand while it is active, and the use button to Easy
 * Place otherwise; the vanilla handling runs only when neither takes the press.
 */
@Mixin(Minecraft.class)
public abstract class MouseButtonsMixin {
    /**
     * Runs before vanilla's use handling. The wand takes the press first, and Easy Place is asked
     * only while the wand is inactive.
     */
    @Inject(method="startUseItem", at=@At("HEAD"), cancellable=true)
    private void evneNo$use(CallbackInfo callback) {
        Minecraft mc = (Minecraft) (Object) this;
        EvneNoClient mod = EvneNoClient.INSTANCE;
        if (mod.wand.active(mc)) {
            mod.wand.click(mc, true);
            callback.cancel();
        } else if (EasyPlacement.use(mc, mod)) callback.cancel();
    }

    /**
     * Easy Place has no part in attacks. Setting a return value cancels vanilla's attack, and
     * false reports that no attack happened.
     */
    @Inject(method="startAttack", at=@At("HEAD"), cancellable=true)
    private void evneNo$attack(CallbackInfoReturnable<Boolean> callback) {
        Minecraft mc = (Minecraft) (Object) this;
        EvneNoClient mod = EvneNoClient.INSTANCE;
        if (!mod.wand.active(mc)) return;
        mod.wand.click(mc, false);
        callback.setReturnValue(false);
    }
}
