package dev.evneno.mixin;

import dev.evneno.EasyPlaceContext;
import dev.evneno.EasyPlaceStates;
import dev.evneno.PlacementIntent;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Lets a placement intent replace the context BlockItem places with, and an Easy Place context
 * choose the saved state, so Easy Place yields that state on both sides.
 */
@Mixin(BlockItem.class)
public abstract class PlacementContextMixin {
    /**
     * The context is replaced at the head of place, so every later read in the method sees the
     * replacement, including the getPlacementState call redirected below.
     */
    @ModifyVariable(method="place", at=@At("HEAD"), argsOnly=true)
    private BlockPlaceContext evneNo$context(BlockPlaceContext context) {
        return PlacementIntent.context(context);
    }

    /**
     * Only an Easy Place context takes the saved state. Every other context is handed to
     * megazePlacementState on the item.
     */
    @Redirect(method="place", at=@At(value="INVOKE", target="Lnet/minecraft/world/item/BlockItem;getPlacementState(Lnet/minecraft/world/item/context/BlockPlaceContext;)Lnet/minecraft/world/level/block/state/BlockState;"))
    private BlockState evneNo$state(BlockItem item, BlockPlaceContext context) {
        return context instanceof EasyPlaceContext easy ? EasyPlaceStates.placementState(item, easy)
                : ((BlockItemPlacementAccess) item).megazePlacementState(context);
    }
}
