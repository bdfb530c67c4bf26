package dev.evneno.client;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderPipelines;

/**
 * Pipelines for ghosts drawn while a shader pack is in use: the render type's own pipeline, read
 * with the entity vertex layout that shader packs expect.
 */
final class GhostPreviewPipeline {
    /**
     * Binding 0 of the entity translucent pipeline. Every ghost pipeline built for shader packs
     * reads its vertices with this layout.
     */
    static final VertexFormat ENTITY_FORMAT = RenderPipelines.ENTITY_TRANSLUCENT.getVertexFormatBinding(0);
    private static final Map<List<Object>, RenderPipeline> PIPELINES = new HashMap<>();

    private GhostPreviewPipeline() {}

    /** One pipeline per base, layout and texturing, built on first use and then reused. */
    static RenderPipeline pipeline(RenderPipeline base, VertexFormat format, boolean textured) {
        // The key holds all three arguments, so a change in any one builds a separate pipeline.
        // The name varies only with the base and texturing.
        return PIPELINES.computeIfAbsent(List.of(base, format, textured), key -> new RenderPipeline(
                "evneno/ghost_preview/" + base.name() + (textured ? "" : "_untextured"), format,
                base.topology(), base.getDepthStencilState()));
    }
}
