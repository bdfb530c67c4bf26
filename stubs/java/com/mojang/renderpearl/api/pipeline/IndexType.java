// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.renderpearl.api.pipeline;

public enum IndexType {
    SHORT(2), INT(4);

    public final int bytes;

    IndexType(int bytes) { this.bytes = bytes; }
}
