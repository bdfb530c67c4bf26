// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.UvMapping;

/** Where renderers hand over what they want drawn this frame. */
public interface SubmitNodeCollector {
    <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int packedLight,
                         int packedOverlay, int tint, UvMapping sprite, int outlineColor);

    void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int packedLight, int packedOverlay,
                         UvMapping sprite, int tint, int outlineColor);
}
