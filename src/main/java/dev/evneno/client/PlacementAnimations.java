/*
 * Plays another mod's block-placing animation for placements the server reports, using reflection
 * and only when that mod is loaded. receive queues each result, and tick waits until the block at
 * that position matches the reported state, then asks the reflected manager to animate it. All
 * state is static and shared. initialize runs its checks once, and a reflective failure during
 * tick turns the bridge off for the rest of the session.
 */
package dev.evneno.client;

import dev.evneno.model.BuildStates;
import dev.evneno.network.EasyPlaceResultPayload;
import dev.evneno.platform.CommonPlatform;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class PlacementAnimations {
	/**
	 * expires is a tick count compared against the shared ticks counter.
	 */
	private record Pending(EasyPlaceResultPayload result, ClientLevel level, int expires) {
	}

	private static final ArrayList<Pending> pending = new ArrayList<>();
	private static Method animationId;
	private static Method animationModel;
	private static Method invisible;
	private static Method addAnimation;
	private static boolean initialized;
	private static boolean enabled;
	private static int ticks;

	private PlacementAnimations() {
	}

	private static void initialize() {
		if (initialized)
			return;
		// Set before the checks, so a missing mod or failed lookup is not retried; reset leaves it
		// untouched.
		initialized = true;
		if (!CommonPlatform.PlatformLoader.getInstance().isModLoaded("mining_and_placing_animations"))
			return;
		try {
			Class<?> resources = Class.forName("com.gaura.mining_and_placing_animations.animation.data.AnimationResourceManager");
			Class<?> manager = Class.forName("com.gaura.mining_and_placing_animations.animation.BlockAnimationManager");
			Class<?> model = Class.forName("com.gaura.mining_and_placing_animations.animation.data.AnimationModel");
			animationId = resources.getMethod("getPlacingAnimationId", BlockState.class);
			animationModel = resources.getMethod("getAnimationModel", Identifier.class);
			invisible = manager.getMethod("isBlockInvisible", BlockPos.class);
			addAnimation = manager.getMethod("addAnimation", ClientLevel.class, BlockPos.class, BlockState.class, model);
			enabled = true;
		} catch (ReflectiveOperationException | LinkageError e) {
			EvneNoClient.LOG.warn("Placement animation compatibility API unavailable", e);
		}
	}

	public static void receive(Minecraft mc, EasyPlaceResultPayload result) {
		initialize();
		if (enabled && mc.level != null && mc.level.dimension().identifier().equals(result.dimension())) {
			// Caps the queue at 32 by dropping the oldest entry.
			if (pending.size() >= 32)
				pending.removeFirst();
			// A result waits at most 20 ticks for its block to appear.
			pending.add(new Pending(result, mc.level, ticks + 20));
		}
	}

	public static void tick(Minecraft mc) {
		ticks++;
		if (!enabled || pending.isEmpty())
			return;
		Iterator<Pending> iterator = pending.iterator();
		while (iterator.hasNext()) {
			Pending entry = iterator.next();
			EasyPlaceResultPayload result = entry.result();
			// Drops entries from another level and expired ones. Also drops state ids that are
			// negative, that do not round-trip through stateById and getId, or that decode to air.
			if (mc.level != entry.level() || ticks >= entry.expires() || result.state() < 0 || Block.getId(Block.stateById(result.state())) != result.state() || Block.stateById(result.state()).isAir()) {
				iterator.remove();
				continue;
			}
			// Unloaded chunk: keep the entry and look again next tick, until it expires.
			if (!mc.level.getChunkSource().hasChunk(result.pos().getX() >> 4, result.pos().getZ() >> 4))
				continue;
			BlockState actual = mc.level.getBlockState(result.pos());
			if (BuildStates.matches(actual, Block.stateById(result.state()))) {
				// Removed before the reflective calls, so a matched entry is handled only once.
				iterator.remove();
				try {
					// When the reflected check reports the position as invisible, no animation is
					// added.
					if ((Boolean) invisible.invoke(null, result.pos()))
						continue;
					Object id = animationId.invoke(null, actual);
					Object model = id == null ? null : animationModel.invoke(null, id);
					if (model != null) addAnimation.invoke(null, mc.level, result.pos(), actual, model);
				} catch (ReflectiveOperationException | LinkageError e) {
					// On any failure the bridge is disabled and the queue cleared, so later ticks
					// return at once.
					enabled = false;
					pending.clear();
					EvneNoClient.LOG.warn("Placement animation compatibility disabled after API failure", e);
					return;
				}
			}
		}
	}

	public static void reset() {
		pending.clear();
		// Because the queue is emptied too, restarting the counter leaves no stale expiries.
		ticks = 0;
	}
}
