// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

import java.nio.ByteBuffer;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

/** The GPU front: everything here is a harmless no-op; the game runs on one thread. */
public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final DynamicUniforms UNIFORMS = new DynamicUniforms();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static final Matrix4f MODEL_VIEW = new Matrix4f();

    private RenderSystem() {}

    /**
     * Always true here, whereas Minecraft checks whether the calling thread is the render thread.
     */
    public static boolean isOnRenderThread() { return true; }
    public static GpuDevice getDevice() { return DEVICE; }
    public static Matrix4f getModelViewMatrixCopy() { return new Matrix4f(MODEL_VIEW); }
    public static SequentialBuffer getSequentialBuffer(PrimitiveTopology topology) { return new SequentialBuffer(); }
    public static DynamicUniforms getDynamicUniforms() { return UNIFORMS; }
    public static RenderPipeline getCompiledPipeline(RenderPipeline pipeline) { return pipeline; }
    public static void bindDefaultUniforms(RenderPass pass) {}
    public static SamplerCache getSamplerCache() { return SAMPLERS; }

    /** A shared index buffer counting up 0, 1, 2, ... */
    public static final class SequentialBuffer {
        private final GpuBuffer buffer = new GpuBuffer(0);

        /**
         * Ignores indexCount and returns one zero-size buffer, while Minecraft's grows its buffer
         * to hold the requested indices.
         */
        public GpuBuffer getBuffer(int indexCount) { return buffer; }
        public IndexType type() { return IndexType.INT; }
    }

    public static final class DynamicUniforms {
        public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc color, Vector3fc offset, Matrix4fc texture) {
            return new GpuBuffer(0).slice();
        }
    }

    public static final class SamplerCache {
        public GpuSampler getClampToEdge(FilterMode filter) { return new GpuSampler(); }
    }
}
