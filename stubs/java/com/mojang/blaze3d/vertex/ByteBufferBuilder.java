// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

/** Backing memory for vertex building; the stand-in keeps no bytes. */
public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {}

    public void clear() {}
    @Override public void close() {}

    public record Result(ByteBuffer byteBuffer) implements AutoCloseable {
        @Override public void close() {}
    }
}
