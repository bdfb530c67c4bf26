// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.nio.ByteBuffer;

/** A built mesh: its counts only (vertex bytes are not kept). */
public class MeshData implements AutoCloseable {
    private final DrawState state;

    public MeshData(DrawState state) { this.state = state; }

    public DrawState drawState() { return state; }
    /**
     * Always empty here; Minecraft's hold the built vertex and index bytes.
     */
    public ByteBuffer vertexBuffer() { return ByteBuffer.allocate(0); }
    public ByteBuffer indexBuffer() { return ByteBuffer.allocate(0); }
    public SortState sortQuads(ByteBufferBuilder memory, VertexSorting sorting) { return new SortState(); }
    @Override public void close() {}

    public record DrawState(VertexFormat format, int vertexCount, int indexCount, IndexType indexType,
                            PrimitiveTopology primitiveTopology) {}

    public static final class SortState {
        public ByteBufferBuilder.Result buildSortedIndexBuffer(ByteBufferBuilder memory, VertexSorting sorting) {
            return new ByteBufferBuilder.Result(ByteBuffer.allocate(0));
        }
    }
}
