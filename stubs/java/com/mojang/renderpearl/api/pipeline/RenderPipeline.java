// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

/** How a kind of geometry is drawn: its vertex layout, primitives and depth writes. */
public record RenderPipeline(String name, VertexFormat format, PrimitiveTopology topology,
                             DepthStencilState depthStencil) {
    public DepthStencilState getDepthStencilState() { return depthStencil; }
    public VertexFormat getVertexFormatBinding(int slot) { return format; }

    public record DepthStencilState(boolean writeDepth) {}
}
