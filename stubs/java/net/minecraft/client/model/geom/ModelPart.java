// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A baked part: boxes in sixteenths of a block, a pose, and named children. */
public final class ModelPart {
    /** An axis-aligned box from (minX, minY, minZ) to (maxX, maxY, maxZ). */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {}

    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private final PartPose pose;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children, PartPose pose) {
        this.cubes = List.copyOf(cubes);
        this.children = children;
        this.pose = pose;
    }

    public ModelPart getChild(String name) {
        var child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Emits four vertices per box face (24 per box), then the children's. */
    public void render(PoseStack stack, VertexConsumer output, int light, int overlay, int color) {
        stack.pushPose();
        stack.translate(pose.x() / 16, pose.y() / 16, pose.z() / 16);
        stack.mulPose(new Matrix4f().rotationZYX(pose.zRot(), pose.yRot(), pose.xRot()));
        var last = stack.last();
        for (var cube : cubes) {
            float[][] bounds = {{cube.minX(), cube.maxX()}, {cube.minY(), cube.maxY()}, {cube.minZ(), cube.maxZ()}};
            for (int axis = 0; axis < 3; axis++) for (int side = 0; side < 2; side++) {
                var normal = new Vector3f();
                normal.setComponent(axis, side * 2 - 1);
                for (int corner = 0; corner < 4; corner++) {
                    // Walk the face's corners around: (0,0) (1,0) (1,1) (0,1) on the two other axes.
                    int a = corner == 1 || corner == 2 ? 1 : 0, b = corner >= 2 ? 1 : 0;
                    var p = new float[3];
                    p[axis] = bounds[axis][side];
                    p[(axis + 1) % 3] = bounds[(axis + 1) % 3][a];
                    p[(axis + 2) % 3] = bounds[(axis + 2) % 3][b];
                    // UVs here are 0 or 1 at the face corners, not the texture coordinates
                    // Minecraft uses.
                    output.addVertex(last, p[0] / 16, p[1] / 16, p[2] / 16).setColor(color).setUv(a, b)
                            .setOverlay(overlay).setLight(light).setNormal(last, normal);
                }
            }
        }
        for (var child : children.values()) child.render(stack, output, light, overlay, color);
        stack.popPose();
    }
}
