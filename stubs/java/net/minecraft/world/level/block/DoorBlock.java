// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.MapColor;

/**
 * A two-block door: the lower half is placed facing the way the player looks, hinged on the side of the door
 * the click landed on; setPlacedBy adds the upper half.
 */
public class DoorBlock extends Block {
    public DoorBlock(MapColor color) {
        super(color, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.DOUBLE_BLOCK_HALF,
                BlockStateProperties.DOOR_HINGE, BlockStateProperties.OPEN, BlockStateProperties.POWERED);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
        noOcclusion();
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!level.isInWorldBounds(pos.above()) || !level.getBlockState(pos.above()).canBeReplaced(context)) return null;
        Direction facing = context.getHorizontalDirection();
        Direction side = facing.getClockWise();
        // Only the click decides the hinge here; the game first weighs neighbouring blocks and
        // doors.
        double offset = (context.getClickLocation().x - pos.getX() - 0.5) * side.getStepX()
                + (context.getClickLocation().z - pos.getZ() - 0.5) * side.getStepZ();
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                .setValue(BlockStateProperties.DOOR_HINGE, offset > 0 ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT);
    }

    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, Player placer, ItemStack stack) {
        level.setBlock(pos.above(), state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), UPDATE_ALL);
    }
}
