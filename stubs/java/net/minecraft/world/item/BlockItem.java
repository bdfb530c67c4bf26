// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

/** The item of a block: using it on a block places the block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    @Override public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }

    /** Places the block the context asks for; in survival the stack loses one item. */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockPlaceContext updated = updatePlacementContext(context);
        if (updated == null) return InteractionResult.FAIL;
        BlockState state = getPlacementState(updated);
        if (state == null || !canPlace(updated, state)) return InteractionResult.FAIL;
        Level level = updated.getLevel();
        BlockPos pos = updated.getClickedPos();
        // Unlike Minecraft, placing here plays no sound, sends no game event and applies no block
        // entity data from the stack.
        if (!level.setBlock(pos, state, Block.UPDATE_ALL)) return InteractionResult.FAIL;
        BlockState placed = level.getBlockState(pos);
        Player player = updated.getPlayer();
        if (placed.is(state.getBlock())) placed.getBlock().setPlacedBy(level, pos, placed, player, updated.getItemInHand());
        if (player == null || !player.getAbilities().instabuild) updated.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }

    /** The context placement actually uses, or null when the item can't be placed from this one. */
    protected BlockPlaceContext updatePlacementContext(BlockPlaceContext context) { return context; }

    protected BlockState getPlacementState(BlockPlaceContext context) { return block.getStateForPlacement(context); }

    /** The state may stand there and the player isn't in its way. */
    protected boolean canPlace(BlockPlaceContext context, BlockState state) {
        Player player = context.getPlayer();
        return state.canSurvive(context.getLevel(), context.getClickedPos()) && context.getLevel().isUnobstructed(state,
                context.getClickedPos(), player == null ? CollisionContext.empty() : CollisionContext.of(player));
    }
}
