// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level.block;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;

/** Leaves: placed by a player they are persistent; distance is not recomputed in this world. */
public class LeavesBlock extends Block {
    public LeavesBlock(MapColor color) {
        super(color, BlockStateProperties.DISTANCE, BlockStateProperties.PERSISTENT, BlockStateProperties.WATERLOGGED);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.DISTANCE, 7));
        noOcclusion();
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Waterlogged stays false; the game sets it from fluid.
        return defaultBlockState().setValue(BlockStateProperties.PERSISTENT, true);
    }
}
