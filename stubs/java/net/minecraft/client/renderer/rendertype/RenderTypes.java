// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** The render types, one instance per kind and texture. */
public final class RenderTypes {
    private static final Map<Object, RenderType> TYPES = new HashMap<>();

    private RenderTypes() {}

    public static RenderType entityCutout(Identifier texture) {
        return textured("entity_cutout", RenderPipelines.ENTITY_CUTOUT, texture, false);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return textured("entity_translucent", RenderPipelines.ENTITY_TRANSLUCENT, texture, true);
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return textured("entity_translucent_emissive", RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE, texture, true);
    }

    public static RenderType linesTranslucentNoDepthWrite() {
        return TYPES.computeIfAbsent("lines_translucent", key ->
                new RenderType("lines_translucent", new RenderSetup(RenderPipelines.LINES_TRANSLUCENT, Map.of(), false)));
    }

    private static RenderType textured(String name, RenderPipeline pipeline, Identifier texture, boolean sort) {
        // Only Sampler0 is bound in this stub, while Minecraft's entity render types also use the
        // lightmap and overlay textures.
        return TYPES.computeIfAbsent(List.of(name, texture), key ->
                new RenderType(name, new RenderSetup(pipeline, Map.of("Sampler0", texture), sort)));
    }
}
