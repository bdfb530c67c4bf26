/*
 * Builds a placement context from a wanted block state instead of the player's real aim. It
 * fabricates a hit on the target position and reports that position as clicked. It answers
 * look-direction queries from the state's attachment, facing and rotation, so block placement
 * logic derives the saved orientation. Callers read expected and predicted from it.
 */
package dev.evneno;

import java.util.Arrays;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class EasyPlaceContext extends BlockPlaceContext {
	public final BlockState expected;
	public final boolean predicted;
	/**
	 * support is the side the block rests on or hangs from, computed once from expected.
	 */
	private final BlockPos target;
	private final Direction support;

	public EasyPlaceContext(Player player, InteractionHand hand, BlockPos pos,
		BlockState expected) {
		this(player, hand, pos, expected, false);
	}

	public EasyPlaceContext(Player player, InteractionHand hand, BlockPos pos,
		BlockState expected, boolean predicted) {
		this(player, hand, pos, expected, predicted, player.getItemInHand(hand));
	}

	public EasyPlaceContext(Player player, InteractionHand hand, BlockPos pos,
		BlockState expected, boolean predicted, ItemStack material) {
		// super runs before target is assigned, which is why getClickedPos falls back to the hit
		// result while target is still null.
		super(player, hand, material, hit(player, pos, expected));
		this.expected = expected;
		this.predicted = predicted;
		target = pos;
		support = support(expected);
	}

	/**
	 * A ceiling attachment gives UP and a floor attachment gives DOWN. A horizontally facing block
	 * gives the side opposite its facing, so a block facing north gives SOUTH. Everything else
	 * gives DOWN.
	 */
	private static Direction support(BlockState state) {
		if (state.hasProperty(BlockStateProperties.ATTACH_FACE)) {
			var face = state.getValue(BlockStateProperties.ATTACH_FACE);
			if (face == AttachFace.CEILING) return Direction.UP;
			if (face == AttachFace.FLOOR) return Direction.DOWN;
		}
		if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
			return state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
		return Direction.DOWN;
	}

	/**
	 * Top halves and top slabs are hit at 0.75 of the block's height, everything else at 0.25.
	 * Slabs get face DOWN for top and UP for bottom; other blocks get the face opposite their
	 * support. For example, a floor block gets face UP at y + 0.25.
	 */
	public static BlockHitResult hit(Player player, BlockPos pos, BlockState state) {
		boolean top = state.hasProperty(BlockStateProperties.HALF) &&
			state.getValue(BlockStateProperties.HALF) == Half.TOP || state.hasProperty
			(BlockStateProperties.SLAB_TYPE) &&
			state.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.TOP;
		// For a double slab, the half is taken from the same slab block already at the position,
		// so the hit lands on the existing half.
		if (state.hasProperty(BlockStateProperties.SLAB_TYPE) &&
			state.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE) {
			BlockState actual = player.level().getBlockState(pos);
			if (actual.is(state.getBlock()) && actual.hasProperty(BlockStateProperties.SLAB_TYPE))
				top = actual.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.TOP;
		}
		Direction face = state.hasProperty(BlockStateProperties.SLAB_TYPE) ?
			top ? Direction.DOWN : Direction.UP : support(state).getOpposite();
		return new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() +
			(top ? 0.75 : 0.25), pos.getZ() + 0.5), face, pos, false);
	}

	@Override public BlockPos getClickedPos() {
		return target == null ? getHitResult().getBlockPos() : target;
	}

	@Override public boolean canPlace() {
		// Checks whether the block now at the target can be replaced using this context.
		return getLevel().getBlockState(target).canBeReplaced(this);
	}

	/**
	 * Always true, so placement goes into the target itself rather than into a neighbour of it.
	 */
	@Override public boolean replacingClickedOnBlock() {
		return true;
	}

	@Override public Direction getNearestLookingDirection() {
		return support;
	}

	@Override public Direction getNearestLookingVerticalDirection() {
		return support == Direction.UP ? Direction.UP : Direction.DOWN;
	}

	@Override public Direction[] getNearestLookingDirections() {
		// support comes first, followed by the other five directions in enum order.
		return Stream.concat(Stream.of(support), Arrays.stream(Direction.values())
			.filter(d -> d != support)).toArray(Direction[]::new);
	}

	@Override public Direction getHorizontalDirection() {
		// Beds report their facing unchanged, while other facing blocks report it reversed, so
		// that placement reading this direction yields the saved facing.
		if (expected.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
			return expected.hasProperty(BlockStateProperties.BED_PART) ?
				expected.getValue(BlockStateProperties.HORIZONTAL_FACING) :
				expected.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
		return super.getHorizontalDirection();
	}

	@Override public float getRotation() {
		// A rotation value from 0 to 15 maps to value × 22.5 − 180 degrees; for example, 8 gives 0
		// and 0 gives −180.
		if (expected.hasProperty(BlockStateProperties.ROTATION_16))
			return expected.getValue(BlockStateProperties.ROTATION_16) * 22.5F - 180F;
		return super.getRotation();
	}
}
