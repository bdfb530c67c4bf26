// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.color.block;

import net.minecraft.world.level.block.state.BlockState;

/** Tints of block model faces; the stand-in's blocks have none. */
public class BlockColors {
    public BlockTintSource getTintSource(BlockState state, int tintIndex) { return null; }
}
