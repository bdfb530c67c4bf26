// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;

public interface BlockStateModel {
    /** Adds the parts this model picks for the random source. */
    void collectParts(RandomSource random, List<BlockStateModelPart> parts);
}
