/*
 * Points the player at an unfinished block of the loaded build, meaning one whose status is
 * MISSING or WRONG. find sorts candidates by squared distance from the player to each block
 * centre, with position as a tie-break. On repeated calls for the same guide, origin and rotation,
 * it steps to the next candidate after the remembered one and wraps to the nearest once none are
 * left. The remembered target lasts 400 game ticks. target drops it as soon as the guide, origin,
 * rotation or dimension changes, or the block is finished or unloaded.
 */
package dev.evneno.client;

import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

final class UnfinishedFinder {
	private GuideSession owner;
	private BlockPos position;
	private BlockPos origin;
	private int turns;
	private long expires;
	private int focusDelay;

	boolean find(Minecraft mc, GuideSession guide) {
		if (mc.player == null || guide == null || !guide.inDimension(mc)) return false;
		guide.poll(mc);
		var order = Comparator.<GuideSession.Target>comparingDouble(t -> t.pos().distToCenterSqr(mc.player.position()))
				.thenComparing(GuideSession.Target::pos);
		GuideSession.Target current = owner == guide && origin.equals(guide.origin()) && turns == guide.turns()
				? guide.targetAt(position) : null;
		GuideSession.Target nearest = null, nearestContinuation = null;
		for (GuideSession.Target t : guide.targets()) {
			if (t.status() != GuideSession.Status.MISSING && t.status() != GuideSession.Status.WRONG) continue;
			if (nearest == null || order.compare(t, nearest) < 0) nearest = t;
			if (current != null && order.compare(t, current) > 0
					&& (nearestContinuation == null || order.compare(t, nearestContinuation) < 0)) {
				nearestContinuation = t;
			}
		}
		GuideSession.Target selected = nearestContinuation == null ? nearest : nearestContinuation;
		if (selected == null) {
			clear();
			return false;
		}
		owner = guide;
		position = selected.pos();
		origin = guide.origin();
		turns = guide.turns();
		expires = mc.level.getGameTime() + 400;
		guide.layer(selected.localY());
		// The view is aimed now and again two ticks later in tick, provided the target is still
		// valid and no screen is open.
		focusDelay = 2;
		face(mc);
		return true;
	}

	private void face(Minecraft mc) {
		Vec3 delta = Vec3.atCenterOf(position).subtract(mc.player.getEyePosition());
		// Yaw comes from the horizontal offset and pitch from the rise over horizontal distance. A
		// block due east gives yaw -90, and a block above gives a negative pitch.
		mc.player.setYRot((float) -Math.toDegrees(Math.atan2(delta.x, delta.z)));
		mc.player.setXRot((float) -Math.toDegrees(Math.atan2(delta.y, Math.hypot(delta.x, delta.z))));
	}

	void tick(Minecraft mc, GuideSession guide) {
		if (focusDelay > 0 && --focusDelay == 0 && target(mc, guide) != null && mc.gui.screen() == null) face(mc);
	}

	GuideSession.Target target(Minecraft mc, GuideSession guide) {
		if (owner == null) return null;
		if (mc.level == null || owner != guide || !owner.inDimension(mc)
				|| !origin.equals(owner.origin()) || turns != owner.turns()
				|| mc.level.getGameTime() > expires) {
			clear();
			return null;
		}
		GuideSession.Target target = owner.targetAt(position);
		if (target == null || target.status() == GuideSession.Status.COMPLETE
				|| target.status() == GuideSession.Status.UNLOADED) {
			clear();
			return null;
		}
		return target;
	}

	void clear() {
		owner = null;
		position = null;
		origin = null;
		// Turns and expires are left as they are; a null owner alone makes target return null.
		focusDelay = 0;
	}
}
