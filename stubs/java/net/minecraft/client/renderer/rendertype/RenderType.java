// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;

public class RenderType {
    private final String name;
    private final RenderSetup state;

    public RenderType(String name, RenderSetup state) {
        this.name = name;
        this.state = state;
    }

    public RenderPipeline pipeline() { return state.pipeline(); }
    public VertexFormat format() { return state.pipeline().format(); }
    public PrimitiveTopology primitiveTopology() { return state.pipeline().topology(); }
    public boolean sortOnUpload() { return state.sortOnUpload(); }

    /** Looks the textures up in the texture manager. */
    public PreparedRenderType prepare() {
        var manager = Minecraft.getInstance().getTextureManager();
        return new PreparedRenderType(state.textures().entrySet().stream().map(e -> {
            var texture = manager.getTexture(e.getValue());
            return new PreparedRenderType.Texture(e.getKey(), texture.getTextureView(), texture.getSampler());
        }).toList());
    }

    @Override public String toString() { return "RenderType[" + name + "]"; }
}
