// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** Meshes fluid blocks; the stand-in has no fluid models, so it emits nothing. */
public class FluidRenderer {
    public FluidRenderer(FluidStateModelSet models) {}

    public void tesselate(BlockAndTintGetter level, BlockPos pos, Function<RenderType, VertexConsumer> output,
                          BlockState block, FluidState fluid) {}
}
