package dev.evneno.client;

import dev.evneno.EvneNo;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Client-side interpreter for the placement wand. */
public final class WandController {
	public static final double ANCHOR_RANGE = 64.0;

	public enum Mode { MOVE, ROTATE, LAYER }

	private final EvneNoClient mod;
	private Mode mode = Mode.MOVE;
	private boolean useLatched;
	private boolean attackLatched;

	public WandController(EvneNoClient mod) { this.mod = mod; }

	public Mode mode() { return mode; }

	/** True while the main hand holds either the wand or the creative wand. */
	public boolean holdingWand(Minecraft mc) {
		return mc.player != null && (mc.player.getMainHandItem().is(EvneNo.MEGAZE_WAND) || creative(mc));
	}

	public boolean active(Minecraft mc) {
		return holdingWand(mc) && mc.level != null && mc.gui.screen() == null && mc.gui.overlay() == null
				&& mc.player.isAlive() && !mc.player.isSpectator();
	}

	/** Releases each latch once its button is no longer held, so a held button acts only once. */
	public void releaseButtons(Minecraft mc) {
		if (!mc.options.keyUse.isDown()) useLatched = false;
		if (!mc.options.keyAttack.isDown()) attackLatched = false;
	}

	public boolean creative(Minecraft mc) {
		return mc.player != null && mc.player.getMainHandItem().is(EvneNo.CREATIVE_MEGAZE_WAND);
	}

	public void cycle(Minecraft mc) {
		// The modes cycle in order MOVE, ROTATE, LAYER and then back to MOVE.
		mode = Mode.values()[(mode.ordinal() + 1) % Mode.values().length];
		announce(mc, "Wand mode: " + mode.name().toLowerCase(Locale.ROOT));
	}

	public void click(Minecraft mc, boolean right) {
		if (!active(mc)) return;
		// Each button is latched separately until it is released.
		if (right ? useLatched : attackLatched) return;
		if (right) useLatched = true; else attackLatched = true;
		if (mod.guide == null) {
			announce(mc, "Load a build in MegaZe Schematics first.");
			return;
		}
		if (!mod.guide.inDimension(mc)) {
			announce(mc, "Return to the build's dimension to use the wand.");
			return;
		}
		// Sneak + right click with the creative wand places the build.
		if (right && mc.options.keyShift.isDown() && creative(mc)) {
			announce(mc, CreativePlacement.place(mc, mod));
			return;
		}
		// Sneak + left click with the creative wand re-anchors the origin.
		if (!right && mc.options.keyShift.isDown() && creative(mc)) {
			anchor(mc);
			announce(mc, "Origin: " + EvneNoClient.coords(mod.guide.origin()));
			mod.guide.refresh(mc);
			return;
		}
		// Right steps forward and left backward; in move mode the step is reversed,
		// so left moves along the look direction and right against it.
		int sign = right ? 1 : -1;
		if (mode == Mode.MOVE) sign = -sign;
		if (mode == Mode.MOVE) {
			// In move mode, sneak with a right click re-anchors even with the normal wand.
			if (right && mc.options.keyShift.isDown()) {
				anchor(mc);
			} else {
				// A one-block origin step along the dominant look axis.
				Vec3 look = mc.player.getLookAngle();
				// Looking mostly downward picks a vertical axis, so the origin can step up or
				// down.
				Direction side = Direction.getApproximateNearest(look.x, look.y, look.z);
				mod.guide.move(side.getStepX() * sign, side.getStepY() * sign, side.getStepZ() * sign);
			}
			announce(mc, "Origin: " + EvneNoClient.coords(mod.guide.origin()));
		} else if (mode == Mode.ROTATE) {
			mod.guide.rotate(sign);
			announce(mc, "Rotation: " + mod.guide.turns() * 90 + " degrees");
		} else {
			mod.guide.layer(mod.guide.layer() + sign);
			// Layer is shown 1-based against the schematic height.
			announce(mc, "Layer " + (mod.guide.layer() + 1) + " - " + mod.guide.schematic().sizeY());
		}
		mod.guide.refresh(mc);
	}

	/** Moves the build origin next to the looked-at block face, or to the player's position. */
	private void anchor(Minecraft mc) {
		Vec3 eye = mc.player.getEyePosition();
		// Block outlines are traced and fluids ignored, up to 64 blocks.
		BlockHitResult hit = mc.level.clip(new ClipContext(eye,
				eye.add(mc.player.getLookAngle().scale(ANCHOR_RANGE)), ClipContext.Block.OUTLINE,
				ClipContext.Fluid.NONE, mc.player));
		// When open space is targeted, place the schematic origin at the player's feet.
		BlockPos target = hit.getType() == HitResult.Type.BLOCK
				? hit.getBlockPos().relative(hit.getDirection()) : mc.player.blockPosition();
		BlockPos origin = mod.guide.origin();
		// Applied as a relative move from the current origin to the target.
		mod.guide.move(target.getX() - origin.getX(), target.getY() - origin.getY(), target.getZ() - origin.getZ());
	}

	public String rightAction() {
		return switch (mode) {
			case MOVE -> "Move opposite look direction";
			case ROTATE -> "Rotate clockwise";
			case LAYER -> "Layer up";
		};
	}

	public String leftAction() {
		return switch (mode) {
			case MOVE -> "Move along look direction";
			case ROTATE -> "Rotate counterclockwise";
			case LAYER -> "Layer down";
		};
	}

	private void announce(Minecraft mc, String text) {
		mod.message = text;
		if (mc.player != null) mc.player.sendOverlayMessage(Component.literal(text));
	}

	public void reset() {
		mode = Mode.MOVE;
		attackLatched = useLatched = false;
	}
}
