/*
 * Computes the state a BlockItem should place to reproduce a saved state. It takes the item's own
 * placement result, or the block's, from an EasyPlaceContext. It then overwrites the orientation
 * choices with the saved values and refreshes neighbour-dependent shapes for stairs and vines. It
 * returns the state only if the item's placement check accepts it. Null means the saved state
 * cannot be placed this way.
 */
package dev.evneno;

import dev.evneno.mixin.BlockItemPlacementAccess;
import dev.evneno.model.BuildStates;

import java.util.Set;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

/** Context-aware placement state helpers. */
public final class EasyPlaceStates {
	/**
	 * Properties are matched by name and copied only when the placement state also has them.
	 */
	private static final Set<String> CHOICES = Set.of("facing", "axis", "half",
		"rotation", "face", "hinge", "attachment");
	/**
	 * For vines, these faces are copied without first checking that the placement state has them.
	 */
	private static final Set<String> VINE_FACES =
		Set.of("up", "north", "south", "east", "west");
	private EasyPlaceStates() {}

	/** Applies the saved orientation choices to the vanilla placement state. */
	public static BlockState orient(BlockState vanilla, BlockState expected) {
		// A placement state for a different block, or none at all, cannot be oriented.
		if (vanilla == null || !vanilla.is(expected.getBlock())) return null;
		for (Property<?> property : expected.getProperties()) {
			if (CHOICES.contains(property.getName()) && vanilla.hasProperty(property))
				vanilla = copy(vanilla, expected, property);
			if (expected.getBlock() instanceof VineBlock &&
				VINE_FACES.contains(property.getName()))
				vanilla = copy(vanilla, expected, property);
		}
		if (expected.hasProperty(BlockStateProperties.SLAB_TYPE)) {
			SlabType desired = expected.getValue(BlockStateProperties.SLAB_TYPE);
			// A double slab keeps whatever the placement produced, since that depends on the slab
			// already in the world.
			if (desired != SlabType.DOUBLE)
				vanilla = vanilla.setValue(BlockStateProperties.SLAB_TYPE, desired);
		}
		// A powered trapdoor keeps the open value the placement gave it.
		if (expected.getBlock() instanceof TrapDoorBlock && !vanilla.getValue(
			BlockStateProperties.POWERED))
			// An unpowered trapdoor takes the saved open state.
			vanilla = vanilla.setValue(BlockStateProperties.OPEN,
				expected.getValue(BlockStateProperties.OPEN));
		return vanilla;
	}

	public static BlockState placementState(BlockItem item,
		EasyPlaceContext context) {
		BlockItemPlacementAccess access = (BlockItemPlacementAccess) item;
		BlockState vanilla = access.megazePlacementState(context);
		if (vanilla == null) vanilla = item.getBlock().getStateForPlacement(context);
		// Vines with no placement state fall back to the saved state itself.
		if (vanilla == null && context.expected.getBlock() instanceof VineBlock)
			vanilla = context.expected;
		BlockState result = orient(vanilla, context.expected);
		if (result == null) return null;
		if (result.getBlock() instanceof StairBlock || result.getBlock() instanceof VineBlock) {
			// Stair and vine shapes depend on their neighbours.
			result = Block.updateFromNeighbourShapes(result, context.getLevel(), context.getClickedPos());
		}
		// A vine whose neighbour-updated shape no longer matches the saved state is refused.
		if (result.getBlock() instanceof VineBlock && !BuildStates.matches(result, context.expected))
			return null;
		return access.megazeCanPlace(context, result) ? result : null;
	}

	private static <T extends Comparable<T>> BlockState copy(BlockState output,
		BlockState input, Property<T> property) {
		return output.setValue(property, input.getValue(property));
	}
}
