/*
 * Lets the game's fluid renderer draw ghost fluid targets by presenting a block lookup as a level
 * view. Block and fluid queries are answered from the lookup, and any position it maps to null
 * reads as air. Height, lighting engine and tint come from the client level, so that level must be
 * loaded while the view is in use. bake runs the fluid renderer for one target and sends every
 * vertex it emits through the nested consumer, which tints, fades, lifts and fully lights it
 * before handing it to the caller's output.
 */
package dev.evneno.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.FluidRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

final class FluidGhostModels implements BlockAndTintGetter {
    private final Minecraft mc;
    private final Function<BlockPos, GuideSession.Target> positions;

    FluidGhostModels(Minecraft mc, Function<BlockPos, GuideSession.Target> positions) {
        this.mc = mc;
        this.positions = positions;
    }

    /**
     * Keys missing from the map read as null, and so as air.
     */
    FluidGhostModels(Minecraft mc, Map<BlockPos, GuideSession.Target> positions) { this(mc, positions::get); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        GuideSession.Target target = positions.apply(pos);
        // Positions outside the targets read as air, so the fluid renderer treats them as open
        // space; a neighbouring target is seen with its own state.
        return target == null ? Blocks.AIR.defaultBlockState() : target.state();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return null; }

    @Override
    public int getHeight() { return mc.level.getHeight(); }

    @Override
    public int getMinY() { return mc.level.getMinY(); }

    @Override
    public CardinalLighting cardinalLighting() { return mc.level.cardinalLighting(); }

    @Override
    public LevelLightEngine getLightEngine() { return mc.level.getLightEngine(); }

    @Override
    public int getBlockTint(BlockPos pos, ColorResolver resolver) { return mc.level.getBlockTint(pos, resolver); }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) { return 15; }

    @Override
    public int getRawBrightness(BlockPos pos, int darkening) { return 15; }

    /**
     * A new fluid renderer is built on every call, and the layer argument is ignored: each layer
     * request gets a fresh consumer that writes into the same output.
     */
    void bake(GuideSession.Target target, VertexConsumer output, int color, boolean active, float strength) {
        new FluidRenderer(mc.getModelManager().getFluidStateModelSet())
                .tesselate(this, target.pos(), layer -> new Consumer(output, color, active, strength),
                        target.state(), target.state().getFluidState());
    }

    // Tints, fades and fully lights the vertices the fluid renderer emits before passing them on.
    private static final class Consumer implements VertexConsumer {
        private final VertexConsumer output;
        private final float r, g, b;
        private final int alpha;

        /**
         * The alpha scale is 255 for the active target and 128 otherwise, which halves the
         * incoming alpha of inactive ghosts.
         */
        Consumer(VertexConsumer output, int color, boolean active, float strength) {
            this.output = output;
            this.alpha = active ? 255 : 128;
            // A zero color leaves every factor at 1; otherwise each channel blends from white
            // toward the color by strength, so with strength 0.5 a channel of 0 gives 0.5 and a
            // channel of 255 gives 1.
            this.r = color == 0 ? 1f : 1f - strength + strength * (color >> 16 & 0xFF) / 255f;
            this.g = color == 0 ? 1f : 1f - strength + strength * (color >> 8 & 0xFF) / 255f;
            this.b = color == 0 ? 1f : 1f - strength + strength * (color & 0xFF) / 255f;
        }

        // Small upward bias so the ghost surface sits above coincident geometry.
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            output.addVertex(x, y + 0.002F, z).setOverlay(OverlayTexture.NO_OVERLAY);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            // Incoming color is multiplied by the tint factors and its alpha is scaled; for
            // example, a=255 on an inactive target gives 255*128/255 = 128.
            output.setColor(Math.round(r * this.r), Math.round(g * this.g),
                    Math.round(b * this.b), a * alpha / 255);
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            // Unpacks ARGB so the packed form gets the same tint and fade; the unsigned shift
            // keeps alpha within 0 to 255.
            return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            output.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            output.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            // The renderer's light coordinates are discarded and replaced with full block light in
            // the low half and full sky light in the high half.
            output.setLight(15 << 20 | 15 << 4);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            output.setNormal(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            output.setLineWidth(width);
            return this;
        }

        @Override
        public VertexConsumer setUv3(float u, float v) {
            output.setUv3(u, v);
            return this;
        }
    }
}
