// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;

/** A standing sign turned toward the player (16 steps); placing it on the server opens its text editor. */
public class SignBlock extends Block implements EntityBlock {
    public SignBlock(MapColor color) {
        super(color, BlockStateProperties.ROTATION_16, BlockStateProperties.WATERLOGGED);
        noOcclusion().noCollision();
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        int rotation = Math.floorMod((int) Math.floor((180.0 + context.getRotation()) * 16.0 / 360.0 + 0.5), 16);
        return defaultBlockState().setValue(BlockStateProperties.ROTATION_16, rotation);
    }

    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, Player placer, ItemStack stack) {
        if (!level.isClientSide() && placer != null) openTextEdit(placer, new SignBlockEntity(pos, state), true);
    }

    /** Opens the editor for the sign's front or back text on the player's client. */
    public void openTextEdit(Player player, SignBlockEntity sign, boolean front) {
        // The front flag is ignored here; the game tells the client which side to edit.
        if (player instanceof ServerPlayer serverPlayer) serverPlayer.connection.openSignEditor(sign.getBlockPos());
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new SignBlockEntity(pos, state); }
}
