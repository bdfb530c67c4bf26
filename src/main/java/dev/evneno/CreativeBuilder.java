/*
 * Collects multi-packet block plans from creative players and places them a little at a time on
 * the server. receive validates each chunk of a plan and appends it to a per-player Job. Once the
 * Job holds the announced total, it becomes ready. tick then walks the ready jobs in two passes,
 * first setting blocks and then notifying neighbours of every changed position, and reports the
 * counts. All jobs in a tick share one 512-step budget and at most one chunk load. A job is
 * dropped on disconnect, on server stop, when the player loses creative mode or the wand or
 * changes dimension, or when its upload stalls.
 */
package dev.evneno;

import dev.evneno.network.CreativeBuildPayload;
import dev.evneno.platform.CommonPlatform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class CreativeBuilder {
	/**
	 * Insertion order makes tick serve older jobs first from the shared budget; receive caps the
	 * map at 16 entries.
	 */
	private static final Map<UUID, Job> JOBS = new LinkedHashMap<>();
	private CreativeBuilder() {}

	/**
	 * blocks grows across packets and is indexed by cursor while placing. positions rejects a
	 * repeated coordinate. changed holds only positions actually set, which the notify pass walks
	 * with notifyCursor, so both passes can resume on a later tick.
	 */
	private static final class Job {
		private final CreativeBuildPayload first;
		/**
		 * Measured against a 60-second limit in tick, and only while the plan is still incomplete.
		 */
		private final long created = System.nanoTime();
		private final List<CreativeBuildPayload.Placement> blocks = new ArrayList<>();
		private final Set<BlockPos> positions = new HashSet<>();
		private final List<BlockPos> changed = new ArrayList<>();
		private boolean ready;
		private int cursor, notifyCursor, skipped;
		Job(CreativeBuildPayload first) {
			this.first = first;
		}
	}

	public static void register() {
		CommonPlatform.PayloadTypeRegistry.serverboundPlay().register(CreativeBuildPayload.TYPE, CreativeBuildPayload.CODEC);
		CommonPlatform.ServerPlayNetworking.registerGlobalReceiver(CreativeBuildPayload.TYPE,
			(payload, context) -> receive(context.player(), payload));
		CommonPlatform.ServerTickEvents.END_SERVER_TICK.register(CreativeBuilder::tick);
		CommonPlatform.ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
			JOBS.remove(handler.player.getUUID()));
		CommonPlatform.ServerLifecycleEvents.SERVER_STOPPED.register(server -> JOBS.clear());
	}

	private static boolean allowed(ServerPlayer player) {
		return player.isCreative() && player.isAlive() && player.getMainHandItem()
			.is(EvneNo.CREATIVE_MEGAZE_WAND);
	}

	/**
	 * A plan must start with offset 0, and each later packet's offset must equal the number of
	 * blocks received so far. For example, a total of 1000 sent in chunks of 400 arrives at
	 * offsets 0, 400 and 800, and the job becomes ready after the third packet.
	 */
	public static void receive(ServerPlayer player, CreativeBuildPayload payload) {
		UUID owner = player.getUUID();
		Job job = JOBS.get(owner);
		// A packet for a different job id is ignored without cancelling the running job; the
		// player is only told about it once, on that job's first packet.
		if (job != null && !job.first.job().equals(payload.job())) {
			if (payload.offset() == 0) tell(player, "A creative build is already in progress.");
			return;
		}
		if (!allowed(player)) {
			JOBS.remove(owner);
			tell(player, "Creative placement requires Creative mode and the Creative MegaZe Wand.");
			return;
		}
		if (!player.level().dimension().identifier().equals(payload.dimension())) {
			JOBS.remove(owner);
			tell(player, "Build dimension changed.");
			return;
		}
		if (payload.offset() == 0) {
			if (job != null) {
				tell(player, "A creative build is already in progress.");
				return;
			}
			if (JOBS.size() >= 16) {
				tell(player, "Creative builder is busy. Try again shortly.");
				return;
			}
			job = new Job(payload);
			JOBS.put(owner, job);
		}
		// A continuation packet with no open job, such as one arriving after an earlier rejection,
		// is dropped silently.
		if (job == null) return;
		// Any disagreement with the first packet's job id, total, replace flag or dimension, or
		// any gap in offsets, discards the whole plan.
		if (job.ready || !job.first.job().equals(payload.job()) ||
			job.blocks.size() != payload.offset() || job.first.total() != payload.total() ||
			job.first.replace() != payload.replace() ||
			!job.first.dimension().equals(payload.dimension())) {
			JOBS.remove(owner);
			tell(player, "Creative build packets were out of order. Try again.");
			return;
		}
		for (CreativeBuildPayload.Placement block : payload.blocks()) {
			BlockState state = Block.stateById(block.state());
			// The state id is accepted only if converting it back yields the same number, it is
			// not air, its position is within the world's height bounds and the position is new to
			// the plan. One bad entry discards everything received so far.
			if (block.state() < 0 || Block.getId(state) != block.state() ||
				state.isAir() || !player.level().isInWorldBounds(block.pos()) ||
				!job.positions.add(block.pos())) {
				JOBS.remove(owner);
				tell(player, "Invalid creative block plan.");
				return;
			}
			job.blocks.add(block);
		}
		// If packets overshoot the total, this never matches, and the job waits until the timeout
		// in tick removes it.
		if (job.blocks.size() == payload.total()) {
			job.ready = true;
			tell(player, "Placing " + job.blocks.size() + " schematic blocks...");
		}
	}

	private static void tick(MinecraftServer server) {
		// The budget and the loadedChunk flag are shared by all jobs, so one tick performs at most
		// 512 steps and loads at most one missing chunk.
		int budget = 512;
		boolean loadedChunk = false;
		var iterator = JOBS.entrySet().iterator();
		while (iterator.hasNext()) {
			var entry = iterator.next();
			Job job = entry.getValue();
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			if (player == null || !allowed(player) ||
				!player.level().dimension().identifier().equals(job.first.dimension()) ||
				!job.ready && System.nanoTime() - job.created > 60_000_000_000L) {
				if (player != null) tell(player,
					"Creative build stopped. Keep holding the creative wand in its original dimension.");
				iterator.remove();
				continue;
			}
			if (!job.ready) continue;
			ServerLevel level = player.level();
			while (budget > 0 && job.cursor < job.blocks.size()) {
				CreativeBuildPayload.Placement placement = job.blocks.get(job.cursor);
				BlockPos pos = placement.pos();
				// Positions outside the world border or not interactable use up budget and count
				// as skipped.
				if (!level.getWorldBorder().isWithinBounds(pos) ||
					!level.mayInteract(player, pos)) {
					budget--;
					job.cursor++;
					job.skipped++;
					continue;
				}
				// Shifting right by 4 turns a block coordinate into a chunk coordinate; for
				// example, x = 37 gives chunk 2 and x = -1 gives -1. The break leaves cursor on
				// this block so it is retried next tick.
				if (!level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
					if (loadedChunk) break;
					level.getChunk(pos);
					loadedChunk = true;
				}
				budget--;
				job.cursor++;
				BlockState current = level.getBlockState(pos);
				BlockState target = Block.stateById(placement.state());
				// A block that already matches uses budget but counts as neither placed nor
				// skipped, so the two reported numbers can add up to less than the plan size.
				if (current.equals(target)) continue;
				if (!job.first.replace() && !current.isAir()) {
					job.skipped++;
				} else if (level.setBlock(pos, target, 18)) {
					job.changed.add(pos);
				} else {
					job.skipped++;
				}
			}
			// Neighbour updates start only after every block is placed; the placement call itself
			// does not include them.
			if (job.cursor == job.blocks.size()) {
				while (budget > 0 && job.notifyCursor < job.changed.size()) {
					BlockPos pos = job.changed.get(job.notifyCursor);
					if (!level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
						if (loadedChunk) break;
						level.getChunk(pos);
						loadedChunk = true;
					}
					budget--;
					job.notifyCursor++;
					BlockState state = level.getBlockState(pos);
					level.updateNeighborsAt(pos, state.getBlock());
					state.updateNeighbourShapes(level, pos, Block.UPDATE_ALL);
				}
				// If nothing changed, the job finishes in the same tick its placement pass ends.
				if (job.notifyCursor == job.changed.size()) {
					tell(player, "Creative build finished: " + job.changed.size()
						+ " placed, " + job.skipped + " skipped.");
					iterator.remove();
				}
			}
		}
	}

	private static void tell(ServerPlayer player, String message) {
		player.sendSystemMessage(Component.literal(message), true);
	}
}
