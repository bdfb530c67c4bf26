// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.UvMapping;

import org.joml.Matrix4f;

/**
 * Keeps every submission of a frame (drawing them does nothing). submittedParts counts all model
 * parts ever submitted to any storage.
 */
public class SubmitNodeStorage implements SubmitNodeCollector {
    public static long submittedParts;

    /** One submitted part with the transform it was submitted under (a copy). */
    public record PartSubmit(ModelPart part, Matrix4f pose, RenderType type, int light, int overlay, int tint) {}

    private final Map<Integer, List<PartSubmit>> submitsPerOrder = new TreeMap<>();

    /** The submissions by draw order (everything is submitted at order 0). */
    public Map<Integer, List<PartSubmit>> getSubmitsPerOrder() { return submitsPerOrder; }

    @Override
    public void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int packedLight, int packedOverlay,
                                UvMapping sprite, int tint, int outlineColor) {
        // Sprite and outline colour are dropped here, unlike Minecraft, which keeps them per
        // submission.
        submitsPerOrder.computeIfAbsent(0, order -> new ArrayList<>()).add(
                new PartSubmit(part, new Matrix4f(pose.last().pose()), type, packedLight, packedOverlay, tint));
        submittedParts++;
    }
}
