// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level.block;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;

/** Vines: one flag per side they hang on; walk-through and replaceable by anything. */
public class VineBlock extends Block {
    public VineBlock(MapColor color) {
        super(color, BlockStateProperties.UP, BlockStateProperties.NORTH, BlockStateProperties.EAST,
                BlockStateProperties.SOUTH, BlockStateProperties.WEST);
        noOcclusion().noCollision().replaceable();
    }

    /**
     * Always true; game vines refuse vines once full.
     */
    @Override public boolean canBeReplaced(BlockState state, BlockPlaceContext context) { return true; }
}
