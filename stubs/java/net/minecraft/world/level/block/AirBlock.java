// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level.block;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AirBlock extends Block {
    public AirBlock() {
        super(MapColor.NONE);
        noOcclusion().noCollision().replaceable();
    }

    @Override public boolean isAir() { return true; }
    @Override public VoxelShape getShape(BlockState state) { return Shapes.empty(); }
    @Override public boolean canBeReplaced(BlockState state, BlockPlaceContext context) { return true; }
}
