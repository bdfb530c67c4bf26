// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level;

import net.minecraft.core.Direction;

/** Directional face shading: none here, every face is fully lit. */
public final class CardinalLighting {
    public float byFace(Direction face) { return 1.0F; }
}
