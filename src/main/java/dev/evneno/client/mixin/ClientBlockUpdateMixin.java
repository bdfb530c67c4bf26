/*
 * Forwards client-side block changes to the mod instance by position, using two hooks on
 * ClientLevel; each hook does nothing while EvneNoClient.INSTANCE is null.
 */
package dev.evneno.client.mixin;

import dev.evneno.client.EvneNoClient;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientLevel.class)
public abstract class ClientBlockUpdateMixin {
    /**
     * Runs after sendBlockUpdated finishes, whatever states and flags it was given.
     */
    @Inject(method="sendBlockUpdated", at=@At("TAIL")) private void megaZe$verified(BlockPos position, BlockState previous, BlockState next, int flags, CallbackInfo callback) {
        if (EvneNoClient.INSTANCE != null) EvneNoClient.INSTANCE.blockChanged(position);
    }
    @Inject(method="setBlock", at=@At("RETURN")) private void megaZe$changed(BlockPos position, BlockState state, int flags, int recursion, CallbackInfoReturnable<Boolean> result) {
        // getReturnValueZ reads the boolean result of setBlock; a false result skips the report,
        // so only changes the level accepted are forwarded.
        if (result.getReturnValueZ() && EvneNoClient.INSTANCE != null) EvneNoClient.INSTANCE.blockChanged(position);
    }
}
