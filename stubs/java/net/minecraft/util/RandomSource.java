// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.util;

import java.util.Random;

/** A seeded random number source. */
public final class RandomSource {
    private final Random random;

    private RandomSource(long seed) { random = new Random(seed); }

    public static RandomSource create(long seed) { return new RandomSource(seed); }

    public int nextInt(int bound) { return random.nextInt(bound); }
}
