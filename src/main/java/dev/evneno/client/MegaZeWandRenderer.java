/*
 * Renders the wand item as a custom model: a banded handle, a large cube core and five small
 * emissive sparks, with a creative or normal texture chosen at bake time. extractArgument()
 * supplies a time value each frame, and submit() turns a positive value into a bobbing, spinning
 * core with orbiting sparks, while 0 gives a still pose.
 */
package dev.evneno.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import dev.evneno.platform.ClientPlatform;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class MegaZeWandRenderer implements SpecialModelRenderer<Float> {
    private final ModelPart handle, core, sparks;
    private final RenderType material, emissive;

    public static void register() {
        ClientPlatform.registerWandRenderer(Unbaked.CODEC);
    }

    /**
     * The creative flag only changes the texture path; solid parts use a cut-out type and the
     * sparks a translucent emissive one.
     */
    private MegaZeWandRenderer(boolean creative) {
        var root = geometry().bakeRoot();
        this.handle = root.getChild("handle");
        this.core = root.getChild("core");
        this.sparks = root.getChild("spark");
        var texture = Identifier.fromNamespaceAndPath("evneno",
                "textures/item/" + (creative ? "creative_" : "") + "megaze_wand.png");
        this.material = RenderTypes.entityCutout(texture);
        this.emissive = RenderTypes.entityTranslucentEmissive(texture);
    }

    public record Unbaked(boolean creative) implements SpecialModelRenderer.Unbaked<Float> {
        /**
         * Reads one boolean field "creative", so the item model definition decides which texture
         * the baked renderer uses.
         */
        public static final MapCodec<Unbaked> CODEC = Codec.BOOL.fieldOf("creative").xmap(Unbaked::new, Unbaked::creative);
        @Override public MapCodec<Unbaked> type() { return CODEC; }
        @Override public SpecialModelRenderer<Float> bake(SpecialModelRenderer.BakingContext context) { return new MegaZeWandRenderer(creative()); }
    }

    /**
     * All handle boxes merge into one part, each box picking its own texture region on a 128×192
     * sheet. The core and spark cubes are centered on their origin, so later scaling and rotation
     * act around their middle.
     */
    private static LayerDefinition geometry() {
        var root = new MeshDefinition();
        var b = CubeListBuilder.create();
        box(b, 0, 0, -1.5F, 1, -1.5F, 3, 18, 3);
        for (float y : new float[] {0, 4, 8, 13, 17}) box(b, 0, 64, -2, y, -2, 4, 1, 4);
        box(b, 0, 64, -2.5F, 0, -2.5F, 5, 2.5F, 5);
        box(b, 64, 0, -1, .65F, -2.65F, 2, 1.4F, .3F); box(b, 64, 0, -1, .65F, 2.35F, 2, 1.4F, .3F);
        for (float y : new float[] {5, 9}) { box(b, 64, 0, -1, y, -1.8F, 2, y == 9 ? 3 : 2, .4F); box(b, 64, 0, -1, y, 1.4F, 2, y == 9 ? 3 : 2, .4F); box(b, 64, 0, -1.8F, y, -1, .4F, y == 9 ? 3 : 2, 2); box(b, 64, 0, 1.4F, y, -1, .4F, y == 9 ? 3 : 2, 2); }
        box(b, 0, 64, -2.5F, 18, -2.5F, 5, 2, 5); box(b, 64, 0, -1.5F, 18.5F, -2.65F, 3, 1, .3F); box(b, 64, 0, -1.5F, 18.5F, 2.35F, 3, 1, .3F); box(b, 64, 0, -2.65F, 18.5F, -1.5F, .3F, 1, 3); box(b, 64, 0, 2.35F, 18.5F, -1.5F, .3F, 1, 3);
        box(b, 0, 64, -3, 20, -2, 6, 1, 4); box(b, 0, 64, -1.5F, 21, -1.5F, 3, .8F, 3);
        for (float x : new float[] {-4.5F, 3}) { box(b, 0, 64, x, 21, -1, 1.5F, 2, 2); box(b, 64, 0, x + .2F, 23, -.8F, 1.1F, 1.8F, 1.6F); }
        root.getRoot().addOrReplaceChild("handle", b, PartPose.ZERO);
        root.getRoot().addOrReplaceChild("core", CubeListBuilder.create().texOffs(0, 128)
                .addBox(-8, -8, -8, 16, 16, 16), PartPose.ZERO);
        root.getRoot().addOrReplaceChild("spark", CubeListBuilder.create().texOffs(96, 64)
                .addBox(-.5F, -.5F, -.5F, 1, 1, 1), PartPose.ZERO);
        return LayerDefinition.create(root, 128, 192);
    }

    private static void box(CubeListBuilder builder, int u, int v,
                            float x, float y, float z, float w, float h, float d) {
        builder.texOffs(u, v).addBox(x, y, z, w, h, d);
    }

    public static boolean animated(ItemDisplayContext context) {
        return context.firstPerson()
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    /**
     * Spin in degrees, 1.5 per tick wrapped to 0–360, e.g. 300 ticks gives 450 % 360 = 90. Since
     * 48000 × 1.5 = 72000 is a multiple of 360, the spin stays continuous when extractArgument()
     * wraps.
     */
    public static float rotation(float ticks) { return ticks * 1.5F % 360; }

    @Override
    public void submit(Float argument,
                       PoseStack pose,
                       SubmitNodeCollector collector,
                       int light,
                       int overlay,
                       boolean foil,
                       int outline) {
        // A null, zero or negative argument selects the still pose.
        var floatAnimation = argument != null && argument > 0;
        float ticks = floatAnimation ? argument : 0;
        pose.pushPose();
        // Centers the model on the block column and halves it; later translations are in halved
        // units, so 29.5/16 puts the core about 0.92 of a block up.
        pose.translate(.5F, 0F, .5F);
        pose.scale(.5F, .5F, .5F);
        collector.submitModelPart(handle, pose, material, light, overlay, null, -1, outline);
        pose.pushPose();
        pose.translate(0, (29.5 + (floatAnimation ? Math.sin(ticks * .07) * .25 : 0)) / 16, 0);
        // The still pose uses a fixed 22.5-degree yaw.
        pose.mulPose(new Matrix4f().rotationY((float) Math.toRadians(
                floatAnimation ? rotation(ticks) : 22.5)));
        pose.scale(.45F, .45F, .45F);
        // 0xF000F0 is full-bright packed light, so the core and sparks ignore world lighting.
        collector.submitModelPart(core, pose, material, 0xF000F0, overlay, null, -1, outline);
        pose.popPose();
        // Sparks are spaced 2π/5 apart at radius 5.1/16, each bobbing up to 4/16 around core
        // height with its own phase offset i.
        if (floatAnimation) for (int i = 0; i < SPARK_COUNT; i++) {
            double angle = ticks * .045 + i * Math.PI * 2 / SPARK_COUNT;
            pose.pushPose();
            pose.translate(
                    Math.cos(angle) * 5.1 / 16,
                    (29.5 + Math.sin(angle * 1.7 + i) * 4) / 16,
                    Math.sin(angle) * 5.1 / 16);
            // Pulses each spark between 0.3 and 0.5 scale.
            float scale = .3F + .2F * (float) (.5 + .5 * Math.sin(ticks * .11 + i * 2));
            pose.scale(scale, scale, scale);
            collector.submitModelPart(sparks, pose, emissive, 0xF000F0, overlay, null, -1, outline);
            pose.popPose();
        }
        pose.popPose();
    }

    @Override
    public Float extractArgument(ItemStack stack) {
        var mc = Minecraft.getInstance();
        // Returns 0 with no world loaded or while a screen is open, freezing the model; otherwise
        // game time modulo 48000 plus the partial tick, keeping the float small enough to hold the
        // fraction.
        return mc.level == null || mc.gui.screen() != null ? 0F
                : mc.level.getGameTime() % 48000 + mc.getDeltaTracker()
                        .getGameTimeDeltaPartialTick(false);
    }

    @Override
    public void getExtents(Consumer<Vector3fc> consumer) {
        // The eight corners of a box spanning 0.32–0.68 in x and z and 0–1.08 in y.
        for (float x : new float[] {.32F, .68F}) for (float y : new float[] {0, 1.08F})
            for (float z : new float[] {.32F, .68F}) consumer.accept(new Vector3f(x, y, z));
    }

    private static final int SPARK_COUNT = 5;
}
