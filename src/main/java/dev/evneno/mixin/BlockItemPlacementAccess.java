/*
 * Lets other code call three BlockItem placement steps directly through Mixin-generated invokers:
 * adjusting the placement context, computing the state to place, and checking whether that state
 * may be placed.
 */
package dev.evneno.mixin;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(BlockItem.class)
public interface BlockItemPlacementAccess {
    @Invoker("getPlacementState") BlockState megazePlacementState(BlockPlaceContext context);
    @Invoker("canPlace") boolean megazeCanPlace(BlockPlaceContext context, BlockState state);
    @Invoker("updatePlacementContext") BlockPlaceContext megazePlacementContext(BlockPlaceContext context);
}
