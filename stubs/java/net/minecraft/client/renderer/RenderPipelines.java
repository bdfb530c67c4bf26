// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline.DepthStencilState;

public final class RenderPipelines {
    private static final VertexFormat ENTITY = new VertexFormat("Position", "Color", "UV0", "UV1", "UV2", "Normal");
    private static final VertexFormat LINES = new VertexFormat("Position", "Color", "Normal", "LineWidth");
    private static final DepthStencilState WRITE = new DepthStencilState(true), KEEP = new DepthStencilState(false);

    /**
     * These pipelines hold only a name, vertex format, topology and depth state; Minecraft's
     * pipelines also name their shaders and set blending and other draw state.
     */
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured",
            new VertexFormat("Position", "UV0", "Color"), PrimitiveTopology.QUADS, KEEP);
    public static final RenderPipeline ENTITY_CUTOUT = new RenderPipeline("entity_cutout", ENTITY, PrimitiveTopology.QUADS, WRITE);
    public static final RenderPipeline ENTITY_TRANSLUCENT = new RenderPipeline("entity_translucent", ENTITY, PrimitiveTopology.QUADS, WRITE);
    public static final RenderPipeline ENTITY_TRANSLUCENT_EMISSIVE = new RenderPipeline("entity_translucent_emissive", ENTITY, PrimitiveTopology.QUADS, KEEP);
    public static final RenderPipeline LINES_TRANSLUCENT = new RenderPipeline("lines_translucent", LINES, PrimitiveTopology.LINES, KEEP);

    private RenderPipelines() {}
}
