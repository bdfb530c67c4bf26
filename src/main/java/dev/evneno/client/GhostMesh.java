/*
 * Holds one piece of ghost geometry in GPU buffers and draws it onto the main render target.
 * Render types that sort on upload keep their own index buffer and sort state, so resort can
 * reorder quads by distance when the sort point moves; other types borrow the shared sequential
 * index buffer. Drawing is queued: beginFrame clears the queue and the captured view, draw records
 * each mesh with a copied transform and a view-space offset, and drawDeferred issues the queue
 * through the composed preview pipeline. Static counters track uploads, resorts, composed draws
 * and the bytes held by live buffers, and close releases the buffers the mesh owns.
 */
package dev.evneno.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

final class GhostMesh implements AutoCloseable {
    private final RenderType type;
    private final boolean textured;
    private final Identifier texture;
    private final PreparedRenderType.Texture textureBinding;
    private final GpuBuffer vertices;
    private GpuBuffer indices;
    private final MeshData.DrawState state;
    private final MeshData.SortState sorting;
    private final ByteBufferBuilder sortBuffer;
    private final IndexType indexType;
    /**
     * Last sort point; it stays NaN for meshes without sorting, which never compare against it.
     */
    private float sortX = Float.NaN;
    private float sortY;
    private float sortZ;

    /**
     * These counters are shared by all meshes; residentBytes rises on each upload and falls when
     * owned buffers close.
     */
    static long uploads;
    static long resorts;
    static long residentBytes;

    GhostMesh(RenderType type, MeshData data, float x, float y, float z) {
        this(type, TextureAtlas.LOCATION_BLOCKS, data, x, y, z);
    }

    GhostMesh(RenderType type, Identifier texture, MeshData data, float x, float y, float z) {
        this(type, texture, null, data, x, y, z);
    }

    GhostMesh(RenderType type, Identifier texture, PreparedRenderType.Texture binding,
              MeshData data, float x, float y, float z) {
        this.type = type;
        this.texture = texture;
        this.textureBinding = binding;
        this.state = data.drawState();
        // Texture samplers are bound at draw time only when the vertex format has a UV0 element.
        this.textured = state.format().getElements().stream()
                .anyMatch(element -> element.name().equals("UV0"));
        this.vertices = RenderSystem.getDevice().createBuffer(() ->
                        "MegaZe ghost section vertices", 32, data.vertexBuffer());
        residentBytes += vertices.size();
        uploads++;
        ByteBufferBuilder allocatedSort = null;
        try {
            // The sort buffer is sized to hold at least 1024 bytes or one full index list; for
            // example, 600 indices of 2 bytes need 1200.
            if (type.sortOnUpload()) {
                // Sorted types keep their own index buffer; the rest share the sequential one below.
                allocatedSort = new ByteBufferBuilder(Math.max(1024,
                        state.indexCount() * state.indexType().bytes));
                sortBuffer = allocatedSort;
                // Sorting before the upload below gives the mesh data an index buffer ordered by
                // distance from this point, and keeps the sort state that resort reuses later.
                sorting = data.sortQuads(sortBuffer, VertexSorting.byDistance(x, y, z));
                indexType = state.indexType();
                indices = RenderSystem.getDevice().createBuffer(() ->
                        "MegaZe ghost section indices", 72, data.indexBuffer());
                residentBytes += indices.size();
                sortX = x;
                sortY = y;
                sortZ = z;
            } else {
                sorting = null;
                sortBuffer = null;
                // Unsorted meshes use the game's shared sequential index buffer, which this mesh
                // neither owns nor closes.
                var sequential = RenderSystem.getSequentialBuffer(state.primitiveTopology());
                indices = sequential.getBuffer(state.indexCount());
                indexType = sequential.type();
            }
        } catch (Throwable failure) {
            // Release what was allocated before the failure.
            if (allocatedSort != null) {
                allocatedSort.close();
            }
            // The counter is rolled back so that a failed construction leaves no bytes counted,
            // and the exception is then rethrown.
            residentBytes -= vertices.size();
            vertices.close();
            throw failure;
        }
    }

    void resort(float x, float y, float z) {
        // The floats are compared exactly, so any change in the point, however small, triggers a
        // resort.
        if (sorting == null || x == sortX && y == sortY && z == sortZ) return;
        // Indices are rebuilt in the sort buffer and written over the existing GPU index buffer;
        // its size is unchanged because the quad count is fixed.
        try (var result = sorting.buildSortedIndexBuffer(sortBuffer, VertexSorting.byDistance(x, y, z))) {
            RenderSystem.getDevice().createCommandEncoder()
                    .writeToBuffer(indices.slice(), result.byteBuffer());
        }
        // Clearing lets the next resort reuse the sort buffer from its start.
        sortBuffer.clear();
        sortX = x;
        sortY = y;
        sortZ = z;
        resorts++;
    }

    boolean needsSort(float x, float y, float z) {
        // This is the same test resort uses to skip work, so a true result means a resort call
        // will rewrite the indices.
        return sorting != null
                && (x != sortX || y != sortY || z != sortZ);
    }

    /**
     * One queued draw: the mesh, its own copy of the transform, the opacity and the view-space
     * offset.
     */
    private record Deferred(GhostMesh mesh, Matrix4f transform, float opacity,
                            Vector3f offset) {
    }

    private static final List<Deferred> deferred = new ArrayList<>();
    static long composedDraws;
    // Inverse of the model-view matrix, captured once per frame on the first draw.
    private static final Matrix4f inverseView = new Matrix4f();
    private static boolean viewCaptured;

    // Drops queued draws and forces the view to be captured again.
    static void beginFrame() {
        deferred.clear();
        viewCaptured = false;
    }

    // Issues all queued draws in the order they were queued, then empties the queue.
    static void drawDeferred() {
        try {
            for (var request : deferred) {
                request.mesh.drawNow(request.transform, request.opacity, request.offset, true);
            }
        } finally {
            // The queue is emptied even if a draw throws, so no request is issued a second time.
            deferred.clear();
        }
    }

    void draw(Matrix4f transform, float opacity) {
        if (!viewCaptured) {
            // One read per frame instead of one per ghost.
            inverseView.set(RenderSystem.getModelViewMatrixCopy()).invert();
            viewCaptured = true;
        }
        // The transform's translation mapped back through the inverse view.
        var offset = inverseView.transformPosition(
                transform.getTranslation(new Vector3f()));
        // The transform is copied so the caller may reuse its matrix before the queue is drawn.
        deferred.add(new Deferred(this, new Matrix4f(transform), opacity, offset));
    }

    // When `composed` is set, the pipeline comes from GhostPreviewPipeline instead of the render type.
    private void drawNow(Matrix4f transform, float opacity, Vector3f offset, boolean composed) {
        // A mesh that was closed after being queued is skipped.
        if (vertices.isClosed()) return;
        var mc = Minecraft.getInstance();
        var target = mc.gameRenderer.mainRenderTarget();
        var color = target.getColorTextureView();
        var depth = target.getDepthTextureView();
        // Untextured meshes get their opacity divided by 0.4, so 0.2 becomes 0.5; textured meshes
        // pass opacity unchanged.
        var uniform = RenderSystem.getDynamicUniforms().writeTransform(transform,
                new Vector4f(1, 1, 1, textured ? opacity : opacity / 0.4f), offset, new Matrix4f());
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "MegaZe cached section", color, Optional.empty(), depth, OptionalDouble.empty())) {
            var pipeline = composed
                    ? GhostPreviewPipeline.pipeline(type.pipeline(), state.format(), textured)
                    : type.pipeline();
            // The pipeline's vertex binding must match the uploaded format, or the buffer would be
            // read with the wrong layout.
            if (!state.format().equals(pipeline.getVertexFormatBinding(0))) {
                throw new IllegalStateException("Ghost vertex layout changed before drawing");
            }
            pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", uniform);
            if (textured) {
                if (textureBinding != null) {
                    pass.setUniform("Sampler0", textureBinding.textureView(),
                            textureBinding.sampler());
                } else {
                    // Without a prepared binding, the texture is looked up by identifier on every
                    // draw; meshes built with the shortest constructor use the block atlas.
                    var atlas = mc.getTextureManager().getTexture(texture);
                    pass.setUniform("Sampler0", atlas.getTextureView(), atlas.getSampler());
                }
                pass.setUniform("Sampler1", mc.gameRenderer.overlayTexture().getTextureView(),
                        RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
                pass.setUniform("Sampler2", mc.gameRenderer.levelLightmap(),
                        RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
            }
            pass.setVertexBuffer(0, vertices.slice());
            // The sequential buffer is fetched again at draw time rather than reusing the one from
            // construction, so the draw uses the shared buffer as it now stands for this index
            // count.
            if (sorting == null) {
                var sequential = RenderSystem.getSequentialBuffer(state.primitiveTopology());
                pass.setIndexBuffer(sequential.getBuffer(state.indexCount()), sequential.type());
            } else {
                pass.setIndexBuffer(indices, indexType);
            }
            pass.drawIndexed(state.indexCount(), 1, 0, 0, 0);
            if (composed) {
                composedDraws++;
            }
        }
    }

    /**
     * The closed checks keep a repeated close from subtracting the GPU buffers' bytes again; only
     * sorted meshes own an index buffer and a sort buffer to release.
     */
    @Override
    public void close() {
        if (!vertices.isClosed()) {
            residentBytes -= vertices.size();
            vertices.close();
        }
        if (sorting != null) {
            if (!indices.isClosed()) {
                residentBytes -= indices.size();
                indices.close();
            }
            sortBuffer.close();
        }
    }
}
