/*
 * Handles single-block placement requests on the server. receive rate-limits each player and calls
 * place, then reports the outcome. On success the player is sent the state id actually at the
 * position; on failure they get an overlay message. place checks, in order: game mode, dimension,
 * held item, the saved state, loaded and interactable position, visibility, and free space for the
 * block and any second half. Only then does it run the block-use callback and place the item
 * through an EasyPlaceContext inside a PlacementIntent bracket. place is public, with requireAim
 * and predicted flags for callers that skip the aim check or the swing.
 */
package dev.evneno;

import dev.evneno.network.EasyPlacePayload;
import dev.evneno.network.EasyPlaceResultPayload;
import dev.evneno.platform.CommonPlatform;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/** Server-authoritative one-block placement. */
public final class EasyPlacer {
	/**
	 * Game time of each player's latest request, cleared on disconnect and server stop.
	 */
	private static final Map<UUID, Long> LAST_USE = new HashMap<>();
	private EasyPlacer() {}

	public static void register() {
		CommonPlatform.PayloadTypeRegistry.clientboundPlay().register(EasyPlaceResultPayload.TYPE, EasyPlaceResultPayload.CODEC);
		CommonPlatform.PayloadTypeRegistry.serverboundPlay().register(EasyPlacePayload.TYPE, EasyPlacePayload.CODEC);
		CommonPlatform.ServerPlayNetworking.registerGlobalReceiver(EasyPlacePayload.TYPE,
			(payload, context) -> receive(context.player(), payload));
		CommonPlatform.ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> LAST_USE.remove(handler.player.getUUID()));
		CommonPlatform.ServerLifecycleEvents.SERVER_STOPPED.register(server -> LAST_USE.clear());
	}

	public static void receive(ServerPlayer player, EasyPlacePayload payload) {
		long now = player.level().getGameTime();
		// The time is stored before the check, so rejected requests also reset the wait. For
		// example, after an accepted request at tick 100, requests at 103 and 106 are both
		// rejected, because each is within 4 ticks of the one before.
		Long previous = LAST_USE.put(player.getUUID(), now);
		if (previous != null && now - previous < 4) return;
		Result result = place(player, payload, true);
		// The returned id is read back from the world, so it can differ from the requested state.
		if (result.placed() && CommonPlatform.ServerPlayNetworking.canSend(player, EasyPlaceResultPayload.TYPE))
			CommonPlatform.ServerPlayNetworking.send(player, new EasyPlaceResultPayload(payload.dimension(), payload.pos(),
				Block.getId(player.level().getBlockState(payload.pos()))));
		if (!result.placed() && !result.message().isEmpty())
			tell(player, "Easy Place: " + result.message());
	}

	/** Outcome of a placement attempt; the message is empty on success. */
	public record Result(boolean placed, String message) {
	}

	private static Result fail(String message) {
		return new Result(false, message);
	}

	public static Result place(ServerPlayer player, EasyPlacePayload payload,
		boolean requireAim) {
		return place(player, payload, requireAim, false);
	}

	public static Result place(ServerPlayer player, EasyPlacePayload payload,
		boolean requireAim, boolean predicted) {
		ServerLevel level = player.level();
		BlockPos pos = payload.pos();
		// Only living players in survival or creative may place, and only in the packet's
		// dimension.
		if (!player.isAlive() || (player.gameMode() != GameType.SURVIVAL &&
			player.gameMode() != GameType.CREATIVE) ||
			!level.dimension().identifier().equals(payload.dimension()))
			return fail("unavailable player or dimension.");
		ItemStack stack = player.getItemInHand(payload.hand());
		if (player.getCooldowns().isOnCooldown(stack)) return fail("item is on cooldown.");
		BlockState expected = Block.stateById(payload.state());
		// The state id must survive a round trip back to the same number, must not be air, and the
		// held stack must be that block's item.
		if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem item) ||
			payload.state() < 0 || Block.getId(expected) != payload.state() ||
			expected.isAir() || !stack.is(expected.getBlock().asItem()))
			return fail("hold the matching block.");
		// Unloaded chunks fail here; this path never loads a chunk.
		if (!level.isInWorldBounds(pos) || !level.getWorldBorder().isWithinBounds(pos) ||
			!level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4) ||
			!level.mayInteract(player, pos)) return fail("position is unloaded or protected.");
		String visibility = PlacementVisibility.failure(player, pos, requireAim);
		if (visibility != null) return fail(visibility);
		// Two-part blocks must be requested by their lower half or bed foot, because the partner
		// is checked from that position.
		if (expected.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) &&
			expected.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER ||
			expected.hasProperty(BlockStateProperties.BED_PART) &&
			expected.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD)
			return fail("aim at the lower half or bed foot.");
		EasyPlaceContext context = new EasyPlaceContext(player, payload.hand(), pos, expected, predicted);
		BlockState actual = level.getBlockState(pos);
		// An existing slab at the position is refused unless a double slab is wanted, so a bottom
		// slab is never merged into a double one by accident.
		boolean unwantedSlabMerge = actual.hasProperty(BlockStateProperties.SLAB_TYPE) &&
			(!expected.hasProperty(BlockStateProperties.SLAB_TYPE) ||
			expected.getValue(BlockStateProperties.SLAB_TYPE) != SlabType.DOUBLE);
		if (unwantedSlabMerge || !context.canPlace())
			return fail("clear the occupied position first.");
		// A two-high block's partner is directly above it; a bed's partner lies one step in its
		// facing direction.
		BlockPos partner = expected.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) ?
			pos.above() : expected.hasProperty(BlockStateProperties.BED_PART) ?
			pos.relative(expected.getValue(BlockStateProperties.HORIZONTAL_FACING)) : null;
		// The partner state is built only to test space and collisions, forced to UPPER or HEAD.
		BlockState partnerState = partner == null ? null :
			EasyPlaceStates.orient(item.getBlock().getStateForPlacement(context), expected);
		if (partnerState != null && partnerState.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF))
			partnerState = partnerState.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER);
		if (partnerState != null && partnerState.hasProperty(BlockStateProperties.BED_PART))
			partnerState = partnerState.setValue(BlockStateProperties.BED_PART, BedPart.HEAD);
		if (partner != null && (partnerState == null || !level.isInWorldBounds(partner) ||
			!level.getWorldBorder().isWithinBounds(partner) ||
			!level.getChunkSource().hasChunk(partner.getX() >> 4, partner.getZ() >> 4) ||
			!level.mayInteract(player, partner) ||
			!level.getBlockState(partner).canBeReplaced() ||
			!level.isUnobstructed(partnerState, partner, CollisionContext.of(player))))
			return fail("the other half is blocked.");
		// Any result other than PASS from the block-use callback cancels the placement.
		InteractionResult callback = CommonPlatform.useBlockInteraction(player, level,
			payload.hand(), new BlockHitResult(Vec3.atCenterOf(pos), context.getClickedFace(),
				pos, false));
		if (callback != InteractionResult.PASS) return fail("server interaction denied.");
		PlacementIntent.beginLocal(payload);
		InteractionResult result;
		// The finally block ends the intent even if placement throws.
		try {
			result = CommonPlatform.placeItem(item, context);
		} finally { PlacementIntent.endLocal(); }
		if (result.consumesAction()) {
			// Predicted placements skip the swing animation; aimed requests resend the inventory
			// afterwards.
			if (!predicted) player.swing(payload.hand(), SwingAnimation.DEFAULT, true);
			if (requireAim) player.inventoryMenu.broadcastChanges();
			return new Result(true, "");
		}
		return fail("cannot place here; check support and space.");
	}

	private static void tell(ServerPlayer player, String message) {
		player.sendSystemMessage(Component.literal(message), true);
	}
}
