/*
 * Runs a printer job together with the server. start snapshots the loaded guide and sends its
 * unfinished blocks as a batched plan under a fresh job id. The server answers with target
 * batches, which receiveTargets places or reports as skipped, and status messages update progress
 * until the server marks the job inactive. While the job runs, tick sends a keep-alive every 20
 * ticks and stops it if a snapshotted setting changes, a screen opens or the wand comes out. The
 * job id is the only sign of activity, and packets for other ids are ignored.
 */
package dev.evneno.client;

import dev.evneno.PlacementVisibility;
import dev.evneno.model.BuildStates;
import dev.evneno.network.CreativeBuildPayload;
import dev.evneno.network.PrinterControlPayload;
import dev.evneno.network.PrinterPlaceIntentPayload;
import dev.evneno.network.PrinterPlanPayload;
import dev.evneno.network.PrinterSkipPayload;
import dev.evneno.network.PrinterStatusPayload;
import dev.evneno.network.PrinterTargetsPayload;
import dev.evneno.platform.ClientPlatform;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

// Client side of the printer: sends the plan to the server and places the targets the server hands back.
public final class PrinterController {
	private final EvneNoClient mod;
	/**
	 * Non-null while a job runs. It tags every packet so that replies for stale jobs can be told
	 * apart.
	 */
	private java.util.UUID job;
	/**
	 * guide, origin, turns, layer, allLayers and creative are captured at start and compared on
	 * every tick and every target.
	 */
	private GuideSession guide;
	private BlockPos origin;
	private int turns;
	private int layer;
	private int ticks;
	private boolean allLayers;
	private boolean creative;
	private boolean awaitingClose;
	/**
	 * status and placed are read for display; placed mirrors the count from the server.
	 */
	public String status = "OFF";
	public int placed;

	public PrinterController(EvneNoClient mod) {
		this.mod = mod;
	}

	public boolean active() {
		return job != null;
	}

	public void toggle(net.minecraft.client.Minecraft mc) {
		if (active()) stop("Stopped");
		else start(mc);
	}

	public void start(net.minecraft.client.Minecraft mc) {
		if (!mod.options.printerEnabled) {
			mod.message = "Enable Printer in Options - Building first.";
			return;
		}
		if (mc.player == null || mc.level == null || !mc.player.getAbilities().mayBuild || mod.guide == null || !mod.guide.inDimension(mc) || mod.wand.active(mc)) {
			mod.message = "Load a guide and put the wand away to start the printer.";
			return;
		}
		// Checks that the server accepts the place-intent packet before anything is sent.
		if (!ClientPlatform.ClientPlayNetworking.canSend(PrinterPlaceIntentPayload.TYPE)) {
			mod.message = "Printer needs MegaZe Schematics 0.1.19+ on the server.";
			return;
		}
		creative = mc.player.isCreative();
		guide = mod.guide;
		origin = guide.origin();
		turns = guide.turns();
		layer = guide.layer();
		allLayers = mod.options.allLayers;
		// Refreshes target statuses first so already finished blocks drop out of the plan.
		guide.refresh(mc);
		// Keeps targets that are neither unsupported nor complete, and that lie on the guide's
		// layer unless all layers are chosen. Each is reduced to its position and numeric state
		// id.
		var blocks = guide.targets().stream().filter(t -> t.status() != GuideSession.Status.UNSUPPORTED && t.status() != GuideSession.Status.COMPLETE && (allLayers || t.localY() == layer)).map(t -> new CreativeBuildPayload.Placement(t.pos(), Block.getId(t.state()))).toList();
		if (blocks.isEmpty()) {
			// The message separates a layer holding only unavailable blocks from an empty one.
			mod.message = guide.unavailableCount() > 0 ? "No supported blocks on this layer. See Materials." : "No blocks on this layer.";
			return;
		}
		job = java.util.UUID.randomUUID();
		ticks = 0;
		placed = 0;
		status = "Starting";
		// Records whether a screen was open. Each plan batch below carries the total and its
		// offset, e.g. 600 blocks with a batch size of 256 go out at offsets 0, 256 and 512, the
		// last holding 88.
		awaitingClose = mc.gui.screen() != null;
		// the plan is sent in chunks of 256 placements
		for (int offset = 0; offset < blocks.size(); offset += CreativeBuildPayload.BATCH_SIZE)
			ClientPlatform.ClientPlayNetworking.send(new PrinterPlanPayload(new CreativeBuildPayload(job, mc.level.dimension().identifier(), blocks.size(), offset, false, blocks.subList(offset, Math.min(offset + CreativeBuildPayload.BATCH_SIZE, blocks.size())))));
		mod.message = "Printer started. P stops; Sneak pauses.";
		// The screen is closed here because tick stops any job while a screen is showing.
		if (awaitingClose) mc.gui.setScreen(null);
	}

	public void stop(String reason) {
		// Tells the server to end the job only when one exists and the channel accepts it; local
		// state is cleared either way.
		if (job != null && ClientPlatform.ClientPlayNetworking.canSend(PrinterControlPayload.TYPE)) ClientPlatform.ClientPlayNetworking.send(new PrinterControlPayload(job, false));
		job = null;
		guide = null;
		status = reason;
		mod.message = "Printer: " + reason;
		changed();
	}

	/**
	 * Clears local state without telling the server or refreshing the screen.
	 */
	public void reset() {
		job = null;
		guide = null;
		status = "OFF";
		placed = 0;
	}

	public void tick(net.minecraft.client.Minecraft mc) {
		if (!active()) return;
		if (mc.player == null || mc.level == null || !mc.player.isAlive() || !mc.player.getAbilities().mayBuild || !mod.options.printerEnabled || mc.player.isCreative() != creative || mod.guide != guide || !guide.inDimension(mc) || !guide.origin().equals(origin) || guide.turns() != turns || guide.layer() != layer || mod.options.allLayers != allLayers || mod.wand.active(mc) || mc.gui.screen() != null) {
			stop("Stopped");
			return;
		}
		awaitingClose = false;
		// Keep-alive: ticks 20, 40, 60 and so on each send control true for the job.
		if (++ticks % 20 == 0) ClientPlatform.ClientPlayNetworking.send(new PrinterControlPayload(job, true));
	}

	public void receiveTargets(net.minecraft.client.Minecraft mc, PrinterTargetsPayload payload) {
		// Targets for a stopped or different job are dropped without reply.
		if (job == null || !job.equals(payload.plan().job())) return;
		for (CreativeBuildPayload.Placement target : payload.plan().blocks()) {
			// an earlier attempt in this batch may have stopped the job
			if (job == null || !job.equals(payload.plan().job())) return;
			// Each refused target is reported with a skip so the server moves on. Sneaking, using
			// an item or an open screen end up here, pausing the job without stopping it.
			if (mc.player == null || mc.level == null || mc.gameMode == null || mc.gui.screen() != null || mc.player.isShiftKeyDown() || mc.player.isUsingItem() || !mc.player.getAbilities().mayBuild || !mc.player.isAlive() || mc.player.isCreative() != creative || mod.guide != guide || !guide.inDimension(mc) || !guide.origin().equals(origin) || guide.turns() != turns || guide.layer() != layer || mod.options.allLayers != allLayers || !mod.options.printerEnabled || mod.wand.active(mc)) {
				ClientPlatform.ClientPlayNetworking.send(new PrinterSkipPayload(job, target.pos()));
				continue;
			}
			// A false result from attempt is reported as a skip as well.
			if (!attempt(mc, payload.plan(), target)) ClientPlatform.ClientPlayNetworking.send(new PrinterSkipPayload(job, target.pos()));
		}
	}

	private boolean attempt(net.minecraft.client.Minecraft mc, CreativeBuildPayload plan, CreativeBuildPayload.Placement target) {
		var state = Block.stateById(target.state());
		// Rejects a target that is in another dimension, outside the world border or in an
		// unloaded chunk. Also rejects one beyond reach (squared distance from the eyes to the
		// block box against the squared interaction range) or one already in the wanted state.
		if (!plan.dimension().equals(mc.level.dimension().identifier()) || !mc.level.getWorldBorder().isWithinBounds(target.pos()) || !mc.level.getChunkSource().hasChunk(target.pos().getX() >> 4, target.pos().getZ() >> 4) || new net.minecraft.world.phys.AABB(target.pos()).distanceToSqr(mc.player.getEyePosition()) > mc.player.blockInteractionRange() * mc.player.blockInteractionRange() || BuildStates.matches(mc.level.getBlockState(target.pos()), state)) return false;
		if (PlacementVisibility.failure(mc.player, target.pos(), false) != null) return false;
		if (PlacementVisibility.spaceFailure(mc.player, target.pos(), state) != null) return false;
		var context = new dev.evneno.EasyPlaceContext(mc.player, InteractionHand.MAIN_HAND, target.pos(), state, true);
		var actual = mc.level.getBlockState(target.pos());
		// double-slab merge is the exception to occupied-block rejection
		boolean slabMerge = actual.is(state.getBlock()) && actual.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.SLAB_TYPE) && state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.SLAB_TYPE) && state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.SLAB_TYPE) == net.minecraft.world.level.block.state.properties.SlabType.DOUBLE;
		// Without a slab merge, the spot must accept placement and hold no slab. In every case the
		// block needs a block item.
		if (!slabMerge && (!context.canPlace() || actual.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.SLAB_TYPE)) || !(state.getBlock().asItem() instanceof BlockItem)) return false;
		// Only place from the plain inventory with nothing carried on the cursor.
		if (mc.player.containerMenu != mc.player.inventoryMenu || !mc.player.inventoryMenu.getCarried().isEmpty()) return false;
		Inventory inventory = mc.player.getInventory();
		int selected = inventory.getSelectedSlot();
		ItemStack original = creative ? inventory.getItem(selected).copy() : ItemStack.EMPTY;
		int source = -1;
		if (!creative) {
			// Survival uses the first of the 36 player slots holding the block's item, so hotbar
			// slots 0 to 8 win over the main inventory.
			for (int i = 0; i < 36; i++) if (!inventory.getItem(i).isEmpty() && inventory.getItem(i).is(state.getBlock().asItem())) {
				source = i;
				break;
			}
			if (source < 0) return false;
			// A hotbar match is selected and the server is told; a main-inventory match is swapped
			// into the selected hotbar slot; a match already in hand needs nothing.
			if (source < 9 && source != selected) {
				inventory.setSelectedSlot(source);
				mc.getConnection().send(new net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket(source));
			} else if (source >= 9) mc.gameMode.handleContainerInput(mc.player.inventoryMenu.containerId, source, selected, net.minecraft.world.inventory.ContainerInput.SWAP, mc.player);
		} else {
			// Creative puts a fresh stack of the block in the selected slot. Menu slot 36 +
			// selected is that hotbar slot, e.g. hotbar 2 is slot 38.
			ItemStack stack = new ItemStack(state.getBlock());
			inventory.setItem(selected, stack);
			mc.gameMode.handleCreativeModeItemAdd(stack, 36 + selected);
		}
		try {
			var placement = new dev.evneno.network.EasyPlacePayload(plan.dimension(), target.pos(), target.state(), InteractionHand.MAIN_HAND);
			// The callback sends the intent tagged with this job's id along with the placement.
			EasyPlacement.interact(mc, placement, () -> ClientPlatform.ClientPlayNetworking.send(new PrinterPlaceIntentPayload(plan.job(), placement)));
			return true;
		} finally {
			// Restores what attempt changed even if interact throws: the copied creative item, the
			// previous selection, or a second SWAP that puts both stacks back.
			if (creative) {
				inventory.setItem(selected, original);
				mc.gameMode.handleCreativeModeItemAdd(original, 36 + selected);
			} else if (source < 9 && source != selected) {
				inventory.setSelectedSlot(selected);
				mc.getConnection().send(new net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket(selected));
			} else if (source >= 9) mc.gameMode.handleContainerInput(mc.player.inventoryMenu.containerId, source, selected, net.minecraft.world.inventory.ContainerInput.SWAP, mc.player);
		}
	}

	public void receive(PrinterStatusPayload payload) {
		if (job == null || !job.equals(payload.job())) return;
		// the server reports "Complete" even when blocks were withheld; say what actually happened
		status = payload.message().equals("Complete") && guide != null && guide.unavailableCount() > 0 ? "Available blocks complete - " + guide.unavailableCount() + " unavailable" : payload.message();
		placed = payload.placed();
		mod.message = "Printer: " + status;
		// An inactive status ends the job locally without sending the control packet that stop
		// would send.
		if (!payload.active()) {
			job = null;
			guide = null;
			changed();
		}
	}

	/**
	 * Lets an open EasyScreen update its printer controls.
	 */
	private void changed() {
		var mc = net.minecraft.client.Minecraft.getInstance();
		if (mc.gui.screen() instanceof EasyScreen screen) {
			screen.refreshPrinterControls();
		}
	}
}
