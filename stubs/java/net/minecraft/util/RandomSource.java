// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.util;

/** A seeded random number source. */
public final class RandomSource {
    private RandomSource() {}

    /**
     * The seed is ignored here, unlike Minecraft.
     */
    public static RandomSource create(long seed) { return new RandomSource(); }
}
