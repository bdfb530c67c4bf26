// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.MapColor;

/** A two-block bed: the foot is placed facing the way the player looks, setPlacedBy adds the head in front of it. */
public class BedBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;

    public BedBlock(MapColor color) {
        super(color, FACING, PART, BlockStateProperties.OCCUPIED);
        registerDefaultState(defaultBlockState().setValue(PART, BedPart.FOOT));
        noOcclusion();
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection();
        BlockPos head = context.getClickedPos().relative(facing);
        Level level = context.getLevel();
        if (!level.isInWorldBounds(head) || !level.getWorldBorder().isWithinBounds(head)
                || !level.getBlockState(head).canBeReplaced(context)) return null;
        return defaultBlockState().setValue(FACING, facing);
    }

    /**
     * Places the head on either side and does nothing else, unlike Minecraft, which does so only
     * on the server and then updates neighbours.
     */
    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, Player placer, ItemStack stack) {
        level.setBlock(pos.relative(state.getValue(FACING)), state.setValue(PART, BedPart.HEAD), UPDATE_ALL);
    }

    /**
     * A plain BlockEntity, where Minecraft gives a bed block entity holding the colour.
     */
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BlockEntity(pos, state); }
}
