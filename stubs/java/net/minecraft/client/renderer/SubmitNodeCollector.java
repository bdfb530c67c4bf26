// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.UvMapping;

/** Where renderers hand over what they want drawn this frame. */
public interface SubmitNodeCollector {
    void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int packedLight, int packedOverlay,
                         UvMapping sprite, int tint, int outlineColor);
}
