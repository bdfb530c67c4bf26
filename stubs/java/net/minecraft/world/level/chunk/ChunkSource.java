// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level.chunk;

/** Tells which chunks of a level are loaded. */
@FunctionalInterface
public interface ChunkSource {
    boolean hasChunk(int x, int z);
}
