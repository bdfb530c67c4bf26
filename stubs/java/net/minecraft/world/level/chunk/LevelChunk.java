// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level.chunk;

/** A loaded chunk's handle (one object per chunk); the blocks themselves live in the level. */
public final class LevelChunk {}
