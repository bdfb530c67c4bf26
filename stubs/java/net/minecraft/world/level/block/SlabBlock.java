// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A half block; a second slab of the same kind placed into the free half makes a double slab. */
public class SlabBlock extends Block {
    private static final VoxelShape BOTTOM = Shapes.box(0, 0, 0, 1, 0.5, 1);
    private static final VoxelShape TOP = Shapes.box(0, 0.5, 0, 1, 1, 1);

    public SlabBlock(MapColor color) {
        super(color, BlockStateProperties.SLAB_TYPE, BlockStateProperties.WATERLOGGED);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM));
    }

    /** True when the click asks for the lower half: on a top face, or below the middle of a side face. */
    static boolean lowerHalf(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        return face != Direction.DOWN && (face == Direction.UP || hitHeight(context) <= 0.5);
    }

    private static double hitHeight(BlockPlaceContext context) {
        return context.getClickLocation().y - context.getClickedPos().getY();
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState existing = context.getLevel().getBlockState(context.getClickedPos());
        if (existing.is(this))
            return existing.setValue(BlockStateProperties.SLAB_TYPE, SlabType.DOUBLE).setValue(BlockStateProperties.WATERLOGGED, false);
        // Waterlogged stays false here; the game sets it from the fluid at the spot.
        return defaultBlockState().setValue(BlockStateProperties.SLAB_TYPE, lowerHalf(context) ? SlabType.BOTTOM : SlabType.TOP);
    }

    /** Only this slab's own item fits, and only into the free half the click points at. */
    @Override public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        SlabType type = state.getValue(BlockStateProperties.SLAB_TYPE);
        if (type == SlabType.DOUBLE || !context.getItemInHand().is(asItem())) return false;
        if (!context.replacingClickedOnBlock()) return true;
        Direction face = context.getClickedFace();
        boolean upper = hitHeight(context) > 0.5;
        return type == SlabType.BOTTOM ? face == Direction.UP || upper && face.getAxis().isHorizontal()
                : face == Direction.DOWN || !upper && face.getAxis().isHorizontal();
    }

    @Override public VoxelShape getShape(BlockState state) {
        return switch (state.getValue(BlockStateProperties.SLAB_TYPE)) {
            case BOTTOM -> BOTTOM;
            case TOP -> TOP;
            case DOUBLE -> Shapes.block();
        };
    }
}
