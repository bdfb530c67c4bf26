// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The client's copy of the world; the server's block changes arrive through setBlock. */
public class ClientLevel extends Level {
    public ClientLevel() { super(Level.OVERWORLD, true); }

    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursion) { return super.setBlock(pos, state, flags, recursion); }
    @Override public void sendBlockUpdated(BlockPos pos, BlockState previous, BlockState next, int flags) { super.sendBlockUpdated(pos, previous, next, flags); }
}
