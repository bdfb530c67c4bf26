// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
    VertexConsumer setColor(int r, int g, int b, int a);
    VertexConsumer setColor(int argb);
    VertexConsumer setUv(float u, float v);
    /** Overlay coordinates. */
    VertexConsumer setUv1(int u, int v);
    /** Light coordinates. */
    VertexConsumer setUv2(int u, int v);
    VertexConsumer setUv3(float u, float v);
    VertexConsumer setNormal(float x, float y, float z);
    VertexConsumer setLineWidth(float width);

    default VertexConsumer setOverlay(int overlay) { return setUv1(overlay & 0xFFFF, overlay >>> 16); }
    default VertexConsumer setLight(int light) { return setUv2(light & 0xFFFF, light >>> 16); }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        var p = pose.pose().transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x, p.y, p.z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, Vector3f normal) {
        var n = pose.normal().transform(normal, new Vector3f());
        return setNormal(n.x, n.y, n.z);
    }

    /** The quad's four corners, each with the instance's colour, light and overlay. */
    default void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance) {
        var n = quad.direction();
        // Every corner gets UV 0,0 here, while Minecraft's putBakedQuad takes each vertex's
        // texture coordinates from the baked quad.
        for (var corner : quad.positions())
            addVertex(pose, corner.x(), corner.y(), corner.z()).setColor(instance.color()).setUv(0, 0)
                    .setOverlay(instance.overlayCoords()).setLight(instance.lightCoords())
                    .setNormal(pose, new Vector3f(n.getStepX(), n.getStepY(), n.getStepZ()));
    }
}
