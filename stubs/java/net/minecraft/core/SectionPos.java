// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.core;

/** A 16x16x16 section of the world, in section coordinates. */
public record SectionPos(int x, int y, int z) {
    public static SectionPos of(BlockPos pos) { return new SectionPos(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4); }

    public int minBlockX() { return x << 4; }
    public int minBlockY() { return y << 4; }
    public int minBlockZ() { return z << 4; }
}
