// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.client.renderer.texture.OverlayTexture;

public class GameRenderer {
    private final RenderTarget mainTarget = new RenderTarget();
    private final OverlayTexture overlay = new OverlayTexture();
    private final GpuTextureView lightmap = new GpuTextureView();

    public RenderTarget mainRenderTarget() { return mainTarget; }
    public OverlayTexture overlayTexture() { return overlay; }
    public GpuTextureView levelLightmap() { return lightmap; }
}
