// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level;

/** Picks a biome tint (grass, foliage, water); this world has no biomes, so nothing asks it. */
public interface ColorResolver {}
