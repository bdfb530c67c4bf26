/*
 * Checks whether a player can place a block at a position. One check covers reach and line of
 * sight; the other covers whether the expected state fits there. Each returns a short failure
 * message, or null when the check passes.
 */
package dev.evneno;

import dev.evneno.mixin.BlockItemPlacementAccess;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class PlacementVisibility {
  private PlacementVisibility() {
  }

  public static String failure(Player player, BlockPos pos, boolean requireAim) {
    Vec3 eye = player.getEyePosition();
    // With requireAim the ray follows the player's view; without it, the ray points straight at
    // the block's centre.
    Vec3 direction = requireAim
        ? player.getLookAngle()
        : Vec3.atCenterOf(pos).subtract(eye).normalize();
    Vec3 end = eye.add(direction.scale(player.blockInteractionRange()));
    AABB bounds = new AABB(pos);
    Optional<Vec3> aim = bounds.clip(eye, end);
    // If the ray never enters the block's unit box and the eye is not inside it, the block is out
    // of reach.
    if (aim.isEmpty() && !bounds.contains(eye)) {
      return "move within reach.";
    }

    BlockHitResult hit = player.level()
        .clip(new ClipContext(
            eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    // This is the squared distance to where the ray enters the box; it is zero when the eye starts
    // inside, so nothing can block in that case.
    double distance = aim.map(eye::distanceToSqr).orElse(0.0D);
    // Compares squared distances with a small tolerance. For example, if the ray enters the target
    // at 3 blocks (9) and another block is hit at 2 blocks (4), then 4.0001 < 9 and the placement
    // is blocked.
    boolean blocked = hit.getType() == HitResult.Type.BLOCK
        && !hit.getBlockPos().equals(pos)
        && eye.distanceToSqr(hit.getLocation()) + 1.0E-4D < distance;
    return blocked ? "the ghost is obstructed." : null;
  }

  public static String spaceFailure(Player player, BlockPos pos, BlockState expected) {
    // The state must be able to survive at the position, and its collision shape must not overlap
    // the player or other entities.
    if (expected.canSurvive(player.level(), pos)
        && player.level().isUnobstructed(expected, pos, CollisionContext.of(player))) {
      if (expected.getBlock().asItem() instanceof BlockItem item) {
        EasyPlaceContext context = new EasyPlaceContext(
            player, InteractionHand.MAIN_HAND, pos, expected, true, new ItemStack(item));
        BlockItemPlacementAccess access = (BlockItemPlacementAccess) item;
        if (!context.canPlace()
            || access.megazePlacementContext(context) != context) {
          return "cannot place here; check support and space.";
        }
        // A null state from EasyPlaceStates means the item would not place anything here.
        if (EasyPlaceStates.placementState(item, context) == null) {
          return "cannot place here; check support and space.";
        }
      } else {
        // Reached when the block has no BlockItem form.
        return "cannot place this block.";
      }
      return null;
    }
    return "cannot place here; check support and space.";
  }
}
