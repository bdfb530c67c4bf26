// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

/** The model of each block state; the stand-in's models have no parts. */
public class BlockStateModelSet {
    private static final BlockStateModel EMPTY = (random, parts) -> {};

    public BlockStateModel get(BlockState state) { return EMPTY; }
}
