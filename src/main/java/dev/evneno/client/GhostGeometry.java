/*
 * Static helpers for ghost rendering: listing a block model's parts, emitting a baked quad in one
 * fixed color at full light with no overlay, and drawing a shape's edges as line segments.
 */
package dev.evneno.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

final class GhostGeometry {
    static List<BlockStateModelPart> parts(BlockStateModel model, RandomSource random) {
        var parts = new ArrayList<BlockStateModelPart>();
        model.collectParts(random, parts);
        return parts;
    }

    static void quad(VertexConsumer out, PoseStack.Pose pose, BakedQuad quad,
                     float r, float g, float b, float a) {
        var instance = new QuadInstance();
        // Each float component is scaled to a byte by truncation, so 0.5 becomes 127; components
        // are expected to lie within 0 to 1 so that each stays inside its byte.
        instance.setColor((int) (a * 255) << 24 | (int) (r * 255) << 16
                | (int) (g * 255) << 8 | (int) (b * 255));
        instance.setLightCoords(15 << 20 | 15 << 4);
        instance.setOverlayCoords(OverlayTexture.NO_OVERLAY);
        out.putBakedQuad(pose, quad, instance);
    }

    static void outline(PoseStack pose, VertexConsumer out,
                        VoxelShape shape, double x, double y, double z, int color, float width) {
        shape.forAllEdges((ax, ay, az, bx, by, bz) -> {
            // Each edge gets one normal along its direction, shared by both endpoints as line
            // rendering expects, and the offset x, y, z is added to the shape's local coordinates.
            var normal = new Vector3f((float) (bx - ax), (float) (by - ay),
                    (float) (bz - az)).normalize();
            out.addVertex(pose.last(), (float) (x + ax), (float) (y + ay), (float) (z + az))
                    .setColor(color).setNormal(pose.last(), normal).setLineWidth(width);
            out.addVertex(pose.last(), (float) (x + bx), (float) (y + by), (float) (z + bz))
                    .setColor(color).setNormal(pose.last(), normal).setLineWidth(width);
        });
    }
}
