// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.blaze3d.vertex;

/** Back-to-front order seen from a point. */
public record VertexSorting(float x, float y, float z) {
    public static VertexSorting byDistance(float x, float y, float z) { return new VertexSorting(x, y, z); }
}
