/*
 * Intercepts server-side use of an item on a block so that PlacementIntent can decide the outcome
 * before any vanilla handling.
 */
package dev.evneno.mixin;

import dev.evneno.PlacementIntent;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlacementMixin {
    @Inject(method="useItemOn",
            at=@At("HEAD"),
            cancellable=true)
    private void evneNo$intent(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit, CallbackInfoReturnable<InteractionResult> callback) {
        // A null result means PlacementIntent declines, and useItemOn runs unchanged; any non-null
        // result becomes the return value and cancels the method at its head, so none of the
        // vanilla handling runs.
        InteractionResult result = PlacementIntent.use(player, hand, hit);
        if (result != null) callback.setReturnValue(result);
    }
}
