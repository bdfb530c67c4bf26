/*
 * Decides whether a block state found in the world counts as the intended one.
 */
package dev.evneno.model;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** Block state matching that ignores the distance property of leaves. */
public final class BuildStates {
    private BuildStates() {}

    public static boolean matches(BlockState actual, BlockState expected) {
        if (actual.getBlock() != expected.getBlock()) return false;
        // Copying the actual DISTANCE onto expected makes leaves that differ only in distance
        // equal, while other properties still must match; the block check above guarantees that
        // actual has DISTANCE.
        if (expected.getBlock() instanceof LeavesBlock)
            expected = expected.setValue(BlockStateProperties.DISTANCE, actual.getValue(BlockStateProperties.DISTANCE));
        return actual.equals(expected);
    }
}
