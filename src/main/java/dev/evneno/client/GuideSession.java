/*
 * Tracks one schematic placed in the world and compares each of its blocks with the client's
 * loaded level. The constructor decodes every entry once and marks the entries that cannot be
 * reconstructed. refresh then turns and offsets the entries into world positions, builds position,
 * section and chunk indexes, and compares every block. poll and refreshDirty later re-compare only
 * positions reported through changed, or chunks whose loaded handle has changed. Blocks found
 * matching are recorded as credits that persist and are dropped when the world stops matching, and
 * each status change keeps the per-material, per-layer and per-section counters in step for next
 * and nearest.
 */
package dev.evneno.client;

import dev.evneno.model.BuildStates;
import dev.evneno.model.PagedList;
import dev.evneno.model.QuarterTurn;
import dev.evneno.model.Schematic;
import dev.evneno.storage.PlacementStore;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Mutable live state for one placed schematic. */
public final class GuideSession {
	/**
	 * remainingCounts counts every status except COMPLETE as still needed, while only MISSING and
	 * WRONG count as actionable per layer and per section.
	 */
	public enum Status { MISSING, WRONG, COMPLETE, UNLOADED, UNSUPPORTED }
	/**
	 * localY is the entry's unrotated schematic Y and indexes actionableByLayer.
	 */
	public record Target(BlockPos pos, BlockState state, Status status, int localY) {}
	private final Schematic schematic;
	private final List<BlockState> states;
	/** States this game cannot reconstruct. They are inspectable but excluded from gameplay and counts. */
	private final BitSet unsupported = new BitSet();
	/**
	 * Original state strings of unsupported entries mapped to how many entries use each, sorted by
	 * key.
	 */
	private final Map<String, Integer> unavailable;
	private final int unavailableBlocks;
	public int unavailableCount() { return unavailableBlocks; }
	public Map<String, Integer> unavailable() { return unavailable; }
	private static String originalState(Schematic.Entry entry) {
		// The TreeMap sorts the properties, so the same state always gives the same key. An entry
		// with no properties yields just the block name.
		return entry.block() + (entry.properties().isEmpty() ? "" : new TreeMap<>(entry.properties()).toString());
	}
	private BlockPos origin;
	private int turns;
	private int layer;
	/**
	 * Starts empty, which makes the first poll fall through to a full refresh.
	 */
	private List<Target> targets = List.of();
	/**
	 * Number of non-null slots in placed (credited entries), not the number of COMPLETE targets.
	 */
	private int complete;
	/** Advances whenever anything that must survive restart changes. */
	private long persistenceRevision = 1;
	/**
	 * Created lazily with one slot per entry. pendingCredits holds edits not yet folded in, and a
	 * null value clears a slot.
	 */
	private PagedList<PlacementStore.Credit> creditPages;
	private Map<Integer, PlacementStore.Credit> pendingCredits = new HashMap<>();
	/**
	 * sectionIndices and chunkIndices map the current geometry's sections and chunks to entry
	 * indices, while creditedChunks maps the chunks of recorded placements.
	 */
	private final Map<SectionPos, List<Integer>> sectionIndices = new HashMap<>();
	private final Map<Long, List<Integer>> chunkIndices = new HashMap<>();
	private final Map<Long, Set<Integer>> creditedChunks = new HashMap<>();
	/**
	 * Per local Y, the number of targets that are MISSING or WRONG.
	 */
	private int[] actionableByLayer;
	/**
	 * Slot 0 counts MISSING plus WRONG and slot 1 also adds UNSUPPORTED. nearest reads one slot or
	 * the other depending on preview.
	 */
	private final Map<SectionPos, int[]> sectionCounts = new HashMap<>();
	/**
	 * Entries drop out when their count reaches zero, because the compute in status returns null.
	 */
	private final Map<String, Integer> remainingCounts = new TreeMap<>();
	private final Map<Block, String> materialNames = new IdentityHashMap<>();
	long comparisons;
	/**
	 * One slot per schematic entry, null when that entry holds no credit.
	 */
	private final Placed[] placed;

	public long persistenceRevision() { return persistenceRevision; }
	/** Indices of targets inside the given section, or an empty list. */
	List<Integer> indicesInSection(SectionPos pos) { return sectionIndices.getOrDefault(pos, List.of()); }
	/**
	 * The shift by 4 is a floor division, so x = -1 falls in chunk -1 and x = 16 in chunk 1.
	 */
	private static long chunkKey(BlockPos pos) { return ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4); }

	/**
	 * Folds all pending edits in one edit/build when the list is read, so many recordPlaced calls
	 * cost a single rebuild.
	 */
	private PagedList<PlacementStore.Credit> creditPages() {
		if (creditPages == null) creditPages = PagedList.empty(placed.length);
		if (!pendingCredits.isEmpty()) {
			var edit = creditPages.edit();
			pendingCredits.forEach(edit::set);
			creditPages = edit.build();
			pendingCredits = new HashMap<>();
		}
		return creditPages;
	}

	/** Immutable save image of the session. */
	record SaveSnapshot(Schematic schematic, String dimension, int x, int y, int z, int turns, int layer,
			PagedList<PlacementStore.Credit> credits) {
		/**
		 * Drops null slots, so only credited entries are written.
		 */
		PlacementStore.Placement placement() {
			var populated = credits.stream().filter(Objects::nonNull).toList();
			return new PlacementStore.Placement(1, schematic, dimension, x, y, z, turns, layer, populated);
		}
	}

	/**
	 * Goes through creditPages() so any pending credit edits are folded in before the image is
	 * taken.
	 */
	SaveSnapshot saveSnapshot() {
		return new SaveSnapshot(schematic, dimension, origin.getX(), origin.getY(), origin.getZ(),
				turns, layer, creditPages());
	}

	/** A block recorded as correctly placed; dropped again once the world no longer matches. */
	private record Placed(BlockPos pos, BlockState state) {}
	/**
	 * True at first so the first refresh builds the geometry. move and rotate set it again.
	 */
	private boolean transformed = true;
	private boolean creditsDirty = true;
	private List<PlacementStore.Credit> creditSnapshot = List.of();
	/**
	 * Set to the published list by publish, so it equals targets except between the rebuild and
	 * the publish inside refresh.
	 */
	private List<Target> geometry = List.of();
	/**
	 * World position to entry index. If two entries land on one position, the later put wins.
	 */
	private final Map<BlockPos, Integer> indices = new HashMap<>();
	private final Set<BlockPos> dirty = new HashSet<>();
	/**
	 * Last seen chunk object per key, or null if it was unloaded. poll compares these by identity
	 * to spot a load, an unload or a reload.
	 */
	private final Map<Long, Object> chunks = new HashMap<>();
	private final Map<BlockPos, Set<Integer>> creditedPositions = new HashMap<>();
	/**
	 * next() reuses nextTarget while the targets list, the layer and the player's block position
	 * are unchanged. publish clears it when a different list is published.
	 */
	private List<Target> nextSnapshot;
	private BlockPos nextPlayer;
	private int nextLayer = -1;
	private Target nextTarget;
	private final String dimension;

	public GuideSession(Schematic schematic, BlockPos origin, String dimension) {
		this.schematic = schematic;
		this.actionableByLayer = new int[schematic.sizeY()];
		this.placed = new Placed[schematic.blocks().size()];
		this.origin = origin.immutable();
		this.dimension = dimension;
		var issues = new TreeMap<String, Integer>();
		var decoded = new ArrayList<BlockState>(schematic.blocks().size());
		var palette = new HashMap<Schematic.Entry, BlockStates.Resolution>();
		for (int i = 0; i < schematic.blocks().size(); i++) {
			var entry = schematic.blocks().get(i);
			// Unsupported-state detection and rendering are coordinate-free, so deduplicate state variants.
			var key = new Schematic.Entry(0, 0, 0, entry.block(), entry.properties());
			// resolve runs only for the first entry of each block and property variant, and later
			// entries reuse its result.
			var resolved = palette.computeIfAbsent(key, BlockStates::resolve);
			decoded.add(resolved.state());
			if (resolved.issue() != null) {
				unsupported.set(i);
				issues.merge(originalState(entry), 1, Integer::sum);
			}
		}
		this.states = List.copyOf(decoded);
		this.unavailable = Collections.unmodifiableMap(issues);
		// Equals the number of entries marked unsupported above.
		this.unavailableBlocks = unsupported.cardinality();
	}

	public Schematic schematic() { return schematic; }
	public String dimension() { return dimension; }
	public BlockPos origin() { return origin; }
	public int turns() { return turns; }
	public int layer() { return layer; }
	public int complete() { return complete; }
	public List<Target> targets() { return targets; }
	public Target targetAt(BlockPos pos) { Integer index = indices.get(pos); return index == null ? null : targets.get(index); }

	public void layer(int value) {
		// Example: with sizeY 10, a value of 12 clamps to 9 and -3 to 0. The revision advances
		// only when the layer actually changes.
		int next = Math.clamp(value, 0, schematic.sizeY() - 1);
		if (next != layer) { layer = next; persistenceRevision++; }
	}
	/**
	 * Only marks the geometry stale. Positions and statuses change at the next refresh or poll.
	 */
	public void move(int x, int y, int z) { origin = origin.offset(x, y, z); transformed = true; persistenceRevision++; }
	public void rotate() { rotate(1); }
	/**
	 * floorMod keeps turns in 0..3 even for negative amounts: turns 0 plus -1 gives 3.
	 */
	public void rotate(int amount) { turns = Math.floorMod(turns + amount, 4); transformed = true; persistenceRevision++; }
	/**
	 * Odd turn counts swap the x and z extents.
	 */
	public int width() { return turns % 2 == 0 ? schematic.sizeX() : schematic.sizeZ(); }
	public int depth() { return turns % 2 == 0 ? schematic.sizeZ() : schematic.sizeX(); }
	public boolean inDimension(Minecraft mc) { return mc.level != null && mc.level.dimension().identifier().toString().equals(dimension); }

	/** Whether a point is horizontally close to the footprint and near the origin's height. */
	public boolean nearFloor(double x, double y, double z) {
		// dx is the distance outside the span [originX, originX + width] and is 0 inside it. With
		// originX 0 and width 5, x = 7 gives dx = 2.
		double dx = Math.max(Math.max(origin.getX() - x, x - (origin.getX() + width())), 0);
		double dz = Math.max(Math.max(origin.getZ() - z, z - (origin.getZ() + depth())), 0);
		return dx * dx + dz * dz <= 3 * 3 && Math.abs(y - origin.getY()) <= 2;
	}

	/**
	 * Returns the cached immutable list until a credit change sets creditsDirty.
	 */
	public List<PlacementStore.Credit> credits() {
		if (!creditsDirty) return creditSnapshot;
		creditSnapshot = List.copyOf(creditPages().stream().filter(Objects::nonNull).toList()); creditsDirty = false;
		return creditSnapshot;
	}

	public void restoreCredits(List<PlacementStore.Credit> credits) {
		// Skips indices outside placed and unsupported entries. Positions come from the saved
		// block, so the next refresh rechecks them against the world.
		for (var c : credits) if (c.index() >= 0 && c.index() < placed.length && !unsupported.get(c.index())) {
			var b = c.block(); recordPlaced(c.index(), new BlockPos(b.x(), b.y(), b.z()), BlockStates.decode(b));
		}
		complete = 0;
		// Recounts complete from placed, whatever recordPlaced added along the way.
		for (var p : placed) if (p != null) complete++;
		creditsDirty = true;
	}

	private boolean available(Minecraft mc, BlockPos pos) {
		// Needs a non-null level, which callers make sure of through inDimension first.
		return mc.level.isInWorldBounds(pos) && mc.level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
	}

	/**
	 * Queues only positions that are targets or hold a credit. The immutable copy keeps a mutable
	 * position passed in from altering the set key later.
	 */
	public void changed(BlockPos pos) { if (indices.containsKey(pos) || creditedPositions.containsKey(pos)) dirty.add(pos.immutable()); }

	/** Revalidates only positions reported as changed. */
	public void refreshDirty(Minecraft mc) {
		// Out of the dimension, dirty is kept for a later call.
		if (dirty.isEmpty() || !inDimension(mc)) return;
		var result = PagedList.copyOf(targets).edit();
		for (BlockPos pos : dirty) {
			var index = indices.get(pos);
			// Targets are re-compared before credits are validated, so a block that now matches is
			// recorded before its stored credit is checked.
			if (index != null) result.set(index, compare(mc, index, geometry.get(index)));
		}
		for (BlockPos pos : dirty) {
			var credited = creditedPositions.get(pos);
			// Iterates a copy because validatePlaced removes indices from this same set.
			if (credited != null) for (int index : Set.copyOf(credited)) validatePlaced(mc, index);
		}
		dirty.clear(); publish(result.build());
	}

	private void recordPlaced(int index, BlockPos pos, BlockState state) {
		var old = placed[index];
		// An identical record returns without bumping the revision or queueing a save.
		if (old != null && old.pos().equals(pos) && old.state().equals(state)) return;
		// A credit that moves to another position or state is first removed from its old position
		// and chunk sets.
		if (old == null) complete++; else removeCreditIndex(index, old.pos());
		placed[index] = new Placed(pos, state);
		pendingCredits.put(index, new PlacementStore.Credit(index, BlockStates.encode(state, pos.getX(), pos.getY(), pos.getZ())));
		creditedChunks.computeIfAbsent(chunkKey(pos), k -> new HashSet<>()).add(index);
		persistenceRevision++;
		creditedPositions.computeIfAbsent(pos, p -> new HashSet<>()).add(index); creditsDirty = true;
	}

	private void removeCreditIndex(int index, BlockPos pos) {
		var chunk = creditedChunks.get(chunkKey(pos));
		if (chunk != null) { chunk.remove(index); if (chunk.isEmpty()) creditedChunks.remove(chunkKey(pos)); }
		var set = creditedPositions.get(pos); if (set != null) { set.remove(index); if (set.isEmpty()) creditedPositions.remove(pos); }
	}

	private void validatePlaced(Minecraft mc, int index) {
		// A credit in an unloaded chunk is kept until its chunk can be checked.
		var p = placed[index]; if (p == null || !available(mc, p.pos())) return;
		if (!BuildStates.matches(mc.level.getBlockState(p.pos()), p.state())) {
			removeCreditIndex(index, p.pos()); placed[index] = null; complete--; creditsDirty = true;
			// Queues a null so the page slot is cleared at the next creditPages() read.
			pendingCredits.put(index, null);
			persistenceRevision++;
		}
	}

	private Target compare(Minecraft mc, int index, Target t) {
		comparisons++;
		// Unsupported entries are never read from the world.
		if (unsupported.get(index)) return status(t, Status.UNSUPPORTED);
		Status status = Status.UNLOADED;
		if (available(mc, t.pos())) {
			BlockState actual = mc.level.getBlockState(t.pos());
			// A non-matching air block is MISSING, and any other non-matching block is WRONG.
			status = BuildStates.matches(actual, t.state())
					? Status.COMPLETE : actual.isAir() ? Status.MISSING : Status.WRONG;
			// Remember a matching block as placed unless it is already recorded at this position and state.
			if (status == Status.COMPLETE && (placed[index] == null
					|| !placed[index].pos().equals(t.pos()) || !placed[index].state().equals(t.state()))) recordPlaced(index, t.pos(), t.state());
		}
		return status(t, status);
	}

	private Target status(Target t, Status next) {
		if (t.status() == next) return t;
		// Example: MISSING to COMPLETE gives materialDelta 0 - 1 = -1, os 1 and ns 0, so the layer
		// count, counts[0] and counts[1] each drop by one. UNLOADED to UNSUPPORTED only raises
		// counts[1].
		int materialDelta = (next == Status.COMPLETE ? 0 : 1) - (t.status() == Status.COMPLETE ? 0 : 1);
		if (materialDelta != 0) remainingCounts.compute(materialKey(indices.get(t.pos()), t.state()),
				(k, v) -> { int n = (v == null ? 0 : v) + materialDelta; return n == 0 ? null : n; });
		int os = t.status() == Status.MISSING || t.status() == Status.WRONG ? 1 : 0;
		int ns = next == Status.MISSING || next == Status.WRONG ? 1 : 0;
		actionableByLayer[t.localY()] += ns - os;
		int[] counts = sectionCounts.computeIfAbsent(SectionPos.of(t.pos()), k -> new int[2]);
		counts[0] += ns - os;
		counts[1] += ns + (next == Status.UNSUPPORTED ? 1 : 0) - (os + (t.status() == Status.UNSUPPORTED ? 1 : 0));
		return new Target(t.pos(), t.state(), next, t.localY());
	}

	private void publish(PagedList<Target> result) {
		// The next cache is kept when the same list object is republished.
		if (targets != result) { nextSnapshot = null; nextTarget = null; }
		targets = result;
		geometry = result;
	}

	/** Rebuilds the placed geometry after a move or rotation and compares every block with the world. */
	public void refresh(Minecraft mc) {
		if (!inDimension(mc)) return;
		// Without a move or rotation, only the incremental checks run.
		if (!transformed && !targets.isEmpty()) { poll(mc); return; }
		var result = new ArrayList<Target>(schematic.blocks().size());
		// All counters are reset here, so the status transitions from UNLOADED during the compares
		// below rebuild them correctly.
		indices.clear(); sectionIndices.clear(); chunkIndices.clear(); sectionCounts.clear(); remainingCounts.clear();
		actionableByLayer = new int[schematic.sizeY()];
		// Indexes Rotation by ordinal, which relies on rotate keeping turns within 0..3.
		Rotation rotation = Rotation.values()[turns];
		for (int i = 0; i < schematic.blocks().size(); i++) {
			var entry = schematic.blocks().get(i);
			// Only x and z are turned within the unrotated footprint, and y is used unchanged.
			var p = QuarterTurn.apply(entry.x(), entry.z(), schematic.sizeX(), schematic.sizeZ(), turns);
			BlockPos pos = origin.offset(p.x(), entry.y(), p.z());
			result.add(new Target(pos, states.get(i).rotate(rotation), Status.UNLOADED, entry.y()));
			// Counted from the unrotated state. Rotating does not change the block, so status()
			// later finds the same key.
			remainingCounts.merge(materialKey(i, states.get(i)), 1, Integer::sum);
			indices.put(pos, i); sectionIndices.computeIfAbsent(SectionPos.of(pos), k -> new ArrayList<>()).add(i);
			chunkIndices.computeIfAbsent(chunkKey(pos), k -> new ArrayList<>()).add(i);
		}
		geometry = PagedList.copyOf(result); transformed = false;
		var edit = PagedList.copyOf(geometry).edit();
		for (int i = 0; i < geometry.size(); i++) edit.set(i, compare(mc, i, geometry.get(i)));
		dirty.clear(); publish(edit.build());
		// Recorded placements may no longer match the world.
		for (int i = 0; i < placed.length; i++) if (placed[i] != null) validatePlaced(mc, i);
		chunks.clear();
		// Records the current handles so poll reacts only to later changes.
		for (long key : chunkIndices.keySet()) chunks.put(key, chunk(mc, key));
		// Also watch chunks that hold recorded placements.
		for (long key : creditedChunks.keySet()) if (!chunks.containsKey(key)) chunks.put(key, chunk(mc, key));
	}

	private Object chunk(Minecraft mc, long key) {
		int x = ChunkPos.getX(key), z = ChunkPos.getZ(key);
		// Returns null for an unloaded chunk, which poll treats as a distinct handle.
		return mc.level.getChunkSource().hasChunk(x, z) ? mc.level.getChunk(x, z) : null;
	}

	private void rememberChunk(Minecraft mc, BlockPos pos) {
		long key = ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4);
		// Adds a chunk to watch without replacing a handle already recorded.
		if (!chunks.containsKey(key)) chunks.put(key, chunk(mc, key));
	}

	/** Handles dirty positions and re-compares blocks in chunks whose loaded handle changed; rebuilds if needed. */
	public void poll(Minecraft mc) {
		if (!inDimension(mc)) return;
		// A pending move or rotation, or an empty target list, needs the full rebuild instead.
		if (transformed || targets.isEmpty()) { refresh(mc); return; }
		refreshDirty(mc);
		var changed = new ArrayList<Long>();
		for (var entry : chunks.entrySet()) {
			var current = chunk(mc, entry.getKey());
			// Identity comparison counts a load, an unload and a fresh chunk object all as
			// changes.
			if (current != entry.getValue()) { entry.setValue(current); changed.add(entry.getKey()); }
		}
		if (changed.isEmpty()) return;
		var edit = PagedList.copyOf(targets).edit();
		for (long key : changed) {
			for (int index : chunkIndices.getOrDefault(key, List.of())) edit.set(index, compare(mc, index, targets.get(index)));
			var credits = creditedChunks.get(key);
			if (credits != null) for (int index : Set.copyOf(credits)) validatePlaced(mc, index);
		}
		publish(edit.build());
	}

	/** Nearest missing or wrong block in the active layer. */
	public Target next(Minecraft mc) {
		// Skips the search entirely when the active layer has nothing MISSING or WRONG.
		if (mc.player == null || actionableByLayer[layer] == 0) return null;
		var player = mc.player.blockPosition();
		if (nextSnapshot != targets || nextLayer != layer || !player.equals(nextPlayer)) {
			nextSnapshot = targets; nextLayer = layer; nextPlayer = player;
			// One result, unlimited radius, and a single pass restricted to the active layer.
			var nearest = nearest(mc.player.position(), layer, false, 1, Double.POSITIVE_INFINITY, false);
			nextTarget = nearest.isEmpty() ? null : nearest.getFirst();
		}
		return nextTarget;
	}

	private static double sectionDistance(SectionPos section, Vec3 eye) {
		// Squared distance from eye to the section's 16-block cube, 0 when the eye is inside it.
		double x = Math.max(Math.max(section.minBlockX() - eye.x, eye.x - (section.minBlockX() + 16)), 0);
		double y = Math.max(Math.max(section.minBlockY() - eye.y, eye.y - (section.minBlockY() + 16)), 0);
		double z = Math.max(Math.max(section.minBlockZ() - eye.z, eye.z - (section.minBlockZ() + 16)), 0);
		return x * x + y * y + z * z;
	}

	/** Nearest missing/wrong blocks (and unsupported ones in preview), searching the given layer before the others. */
	List<Target> nearest(Vec3 eye, int layer, boolean all, int limit,
			double radiusSquared, boolean preview) {
		// Targets on the requested layer rank before all others, then by squared distance to the
		// eye.
		Comparator<Target> order = Comparator.<Target>comparingInt(t -> t.localY() == layer ? 0 : 1)
				.thenComparingDouble(t -> t.pos().distToCenterSqr(eye));
		// The reversed order makes peek() the worst kept target, and polling after an add trims
		// the queue back to limit.
		var nearest = new PriorityQueue<>(limit + 1, order.reversed());
		var sections = new ArrayList<>(sectionIndices.keySet());
		sections.removeIf(section -> sectionDistance(section, eye) >= radiusSquared
				|| sectionCounts.getOrDefault(section, new int[2])[preview ? 1 : 0] == 0);
		sections.sort(Comparator.comparingDouble(section -> sectionDistance(section, eye)));
		for (int pass = 0; pass < (all ? 2 : 1); pass++) {
			for (var section : sections) {
				// Pass 0 visits only sections holding the layer's world Y, and pass 1 the rest.
				if (pass == 0 && (origin.getY() + layer < section.minBlockY()
						|| origin.getY() + layer >= section.minBlockY() + 16)) continue;
				// Sections are sorted by distance, so once the queue is full with a same-group
				// worst target nearer than this section, later sections cannot improve it.
				if (nearest.size() == limit && (nearest.peek().localY() == layer ? 0 : 1) == pass
						&& sectionDistance(section, eye) > nearest.peek().pos().distToCenterSqr(eye)) break;
				for (int index : sectionIndices.get(section)) {
					var t = targets.get(index); if ((t.localY() == layer ? 0 : 1) != pass) continue;
					if (t.status() == Status.COMPLETE || t.status() == Status.UNLOADED
							|| (!preview && t.status() == Status.UNSUPPORTED)) continue;
					if (t.pos().distToCenterSqr(eye) >= radiusSquared) continue;
					nearest.add(t); if (nearest.size() > limit) nearest.poll();
				}
			}
			// If the worst kept target is on the active layer, targets from other layers could
			// never rank ahead of it.
			if (nearest.size() == limit && nearest.peek().localY() == layer) break;
		}
		var result = new ArrayList<>(nearest); result.sort(order); return List.copyOf(result);
	}

	/**
	 * Returns a copy, so callers cannot alter the live counters.
	 */
	public Map<String, Integer> remaining() { return new TreeMap<>(remainingCounts); }

	private String materialKey(int index, BlockState state) {
		// Unsupported entries are keyed by their original state string. Others use the block's
		// registry key, cached per block.
		return unsupported.get(index) ? originalState(schematic.blocks().get(index))
				: materialNames.computeIfAbsent(state.getBlock(), block -> BuiltInRegistries.BLOCK.getKey(block).toString());
	}
}
