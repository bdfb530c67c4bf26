// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A fixed border of radius 29999984 around 0,0. */
public final class WorldBorder {
    private static final int RADIUS = 29_999_984;

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() >= -RADIUS && pos.getX() < RADIUS && pos.getZ() >= -RADIUS && pos.getZ() < RADIUS;
    }
}
