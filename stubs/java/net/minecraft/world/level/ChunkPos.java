// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level;

/** Chunk coordinates packed into one long key and back. */
public final class ChunkPos {
    private ChunkPos() {}

    public static long pack(int x, int z) { return (x & 0xFFFFFFFFL) | ((long) z << 32); }
    public static int getX(long packed) { return (int) packed; }
    public static int getZ(long packed) { return (int) (packed >>> 32); }
}
