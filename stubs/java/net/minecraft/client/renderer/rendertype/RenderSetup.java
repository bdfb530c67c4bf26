// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Map;

import net.minecraft.resources.Identifier;

/** What a render type binds: its pipeline, its textures by sampler name, and whether it sorts on upload. */
public record RenderSetup(RenderPipeline pipeline, Map<String, Identifier> textures, boolean sortOnUpload) {}
