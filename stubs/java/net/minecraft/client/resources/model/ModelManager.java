// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.FluidStateModelSet;

public class ModelManager {
    private final BlockStateModelSet blocks = new BlockStateModelSet();
    private final FluidStateModelSet fluids = new FluidStateModelSet();

    public BlockStateModelSet getBlockStateModelSet() { return blocks; }
    public FluidStateModelSet getFluidStateModelSet() { return fluids; }
}
