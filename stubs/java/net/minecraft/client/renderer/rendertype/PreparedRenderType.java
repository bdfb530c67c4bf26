// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.List;

public record PreparedRenderType(List<Texture> textures) {
    public record Texture(String name, GpuTextureView textureView, GpuSampler sampler) {}
}
