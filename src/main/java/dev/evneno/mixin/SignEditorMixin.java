package dev.evneno.mixin;

import dev.evneno.PlacementIntent;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** A sign that Easy Place put down keeps its saved text, so its editor does not open. */
@Mixin(SignBlock.class)
public abstract class SignEditorMixin {
    /**
     * Cancelled at the head, so no editor opens for a sign PlacementIntent reports as assisted at
     * that position. Other signs open as usual.
     */
    @Inject(method="openTextEdit", at=@At("HEAD"), cancellable=true)
    private void evneNo$assisted(Player player, SignBlockEntity sign, boolean front, CallbackInfo callback) {
        if (PlacementIntent.assistedSign(player, sign.getBlockPos())) callback.cancel();
    }
}
