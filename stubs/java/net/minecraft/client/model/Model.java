// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

/** A tree of parts posed from a render state S. */
public class Model<S> {
    protected final ModelPart root;

    public Model(ModelPart root) { this.root = root; }

    public void setupAnim(S state) {}

    public void renderToBuffer(PoseStack pose, VertexConsumer output, int light, int overlay, int color) {
        root.render(pose, output, light, overlay, color);
    }
}
