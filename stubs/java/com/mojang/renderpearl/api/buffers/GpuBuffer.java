// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.renderpearl.api.buffers;

public class GpuBuffer implements AutoCloseable {
    private final long size;
    private boolean closed;

    public GpuBuffer(long size) { this.size = size; }

    public long size() { return size; }
    public boolean isClosed() { return closed; }
    public GpuBufferSlice slice() { return new GpuBufferSlice(this, 0, size); }
    @Override public void close() { closed = true; }
}
