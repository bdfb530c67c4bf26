// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

/** A draw pass; drawing does nothing but count the draws, for the launcher's frame report. */
public class RenderPass implements AutoCloseable {
    public static int draws;


    public void setPipeline(RenderPipeline pipeline) {}
    public void setUniform(String name, GpuBufferSlice value) {}
    public void setUniform(String name, GpuTextureView texture, GpuSampler sampler) {}
    public void setVertexBuffer(int slot, GpuBufferSlice vertices) {}
    public void setIndexBuffer(GpuBuffer indices, IndexType type) {}
    public void drawIndexed(int indexCount, int instances, int firstIndex, int baseVertex, int firstInstance) { draws++; }
    @Override public void close() {}
}
