/*
 * Turns each guide's pending targets into translucent ghost blocks and outlines, and keeps the
 * built geometry resident per 16×16×16 section across frames. In the extraction event, each
 * guide's Cache regroups targets into Sections, rebuilds dirty visible ones within a per-frame
 * time budget, and stores a Frame. The main-pass event reads that Frame, uploads prepared buffers
 * as GhostMeshes, then draws blocks, special models, outlines and the finder box. Everything is
 * kept in static state, and clear() must run on the render thread. When GhostMesh.residentBytes
 * goes over budget, the main pass frees hidden sections, oldest drawn first.
 */
package dev.evneno.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.evneno.model.PagedList;
import dev.evneno.platform.ClientPlatform;
import dev.evneno.platform.WorldPlatform;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;

/** Draws guide overlays and owns all grid-scale resident ghost storage. */
final class GuideRenderer {
    /**
     * One baked quad with the RGB multipliers that extract computed from the block tint, face
     * shade and optional highlight mix.
     */
    private record Quad(BakedQuad geometry, float red, float green, float blue) {
    }

    /**
     * Hands data from the extraction event to the main pass: visible sections in each guide's
     * far-to-near order, finder targets to box, the camera position and the overlay opacity.
     */
    private record Frame(List<Section> sections, List<GuideSession.Target> next, Vec3 camera,
                          float opacity) {
    }

    /**
     * The extraction event stores each frame's Frame under this key, and the main pass reads it
     * back.
     */
    private static final WorldPlatform.RenderStateDataKey<Frame> GHOSTS =
        WorldPlatform.RenderStateDataKey.create(() -> "MegaZe section meshes");
    /**
     * A unit cube grown by 0.002 on every side, so lines sit just outside block faces. It serves
     * as the default outline, as the shape for blocks with an empty shape, and as the finder box.
     */
    private static final VoxelShape OUTLINE = Shapes.box(-0.002, -0.002, -0.002, 1.002, 1.002, 1.002);
    private static final RenderType BLOCKS = RenderTypes.entityTranslucent(TextureAtlas.LOCATION_BLOCKS);
    /**
     * Pushes ghost quads outward along their normal and lifts fallback shapes by this much.
     */
    static final float OVERLAP_OFFSET = 0.002F;
    private static final RenderType LINES = RenderTypes.linesTranslucentNoDepthWrite();
    private static GhostMesh finderMesh;
    /**
     * Section rebuilds may start only within 6 ms of the extraction event; the remaining dirty
     * sections wait for later frames.
     */
    private static final long BUILD_BUDGET_NS = 6_000_000;
    /**
     * 128 MiB, i.e. 134,217,728 bytes of GhostMesh.residentBytes, above which hidden sections are
     * evicted.
     */
    private static final long GPU_BUDGET = 128 * 1024 * 1024L;
    /**
     * Keyed by reference identity, so two sessions that compare equal still get separate caches.
     */
    private static final Map<GuideSession, Cache> caches = new IdentityHashMap<>();
    /**
     * Both counters only ever grow: bakedModels once per target that is not fully hidden,
     * sectionBuilds once per completed prepare.
     */
    private static long bakedModels;
    private static long sectionBuilds;
    /**
     * Recomputed each extraction from the sections in that frame's Frame.
     */
    static int frameQuads;
    static int frameGhosts;
    /**
     * The last shader state and pipeline seen by the extraction event; any change triggers
     * clear().
     */
    static boolean shaderMode;
    private static Object shaderPipeline;

    /**
     * True if either the block or the line pipeline writes depth.
     */
    static boolean writesGhostDepth() {
        return BLOCKS.pipeline().getDepthStencilState().writeDepth()
            || LINES.pipeline().getDepthStencilState().writeDepth();
    }

    /**
     * Uses the block's shape at the target position in the current level.
     */
    static VoxelShape fallbackShape(Minecraft mc, GuideSession.Target target) {
        var shape = target.state().getShape(mc.level, target.pos());
        // Keep opaque fallback contours away from production faces in the same plane.
        return shape.isEmpty() ? OUTLINE : shape.move(0, OVERLAP_OFFSET, 0);
    }
    static long bakedModels() { return bakedModels; }
    static long sectionBuilds() { return sectionBuilds; }

    /**
     * Returns an immutable view of each section's resident meshes (blocks, lines, then special).
     * Sections with no resident mesh are left out, prepared buffers not yet uploaded are not
     * included, and an unknown guide gives an empty map.
     */
    static Map<SectionPos, List<Object>> meshSnapshot(GuideSession guide) {
        var result = new HashMap<SectionPos, List<Object>>();
        var cache = caches.get(guide);
        if (cache != null) for (var section : cache.sections.values()) {
            var meshes = new ArrayList<Object>();
            if (section.blocks != null) meshes.add(section.blocks);
            if (section.lines != null) meshes.add(section.lines);
            meshes.addAll(section.special);
            if (!meshes.isEmpty()) result.put(section.pos, List.copyOf(meshes));
        }
        return Map.copyOf(result);
    }

    /**
     * Counts sections in every cache that hold at least one resident mesh, whether or not they are
     * dirty.
     */
    static int residentSections() {
        int n = 0; for (var c : caches.values()) for (var s : c.sections.values())
            if (s.blocks != null || s.lines != null || !s.special.isEmpty()) n++;
        return n;
    }

    /**
     * The CPU-side result of prepare for one section. A Section owns it until the main pass
     * uploads it or invalidate/close discards it. close frees the built meshes before the buffers
     * they were written into, then the special models.
     */
    private static final class Prepared implements AutoCloseable {
        final SpecialGhostModels special = new SpecialGhostModels();
        final ByteBufferBuilder blockBuffer = new ByteBufferBuilder(65_536);
        final ByteBufferBuilder lineBuffer = new ByteBufferBuilder(4096);
        MeshData blocks;
        MeshData lines;
        @Override public void close() {
            if (blocks != null) blocks.close();
            if (lines != null) lines.close();
            blockBuffer.close(); lineBuffer.close(); special.close();
        }
    }

    /**
     * The targets of one chunk section and their geometry. baseBounds is the exact 16-block box;
     * bounds is the inflated box used for frustum tests and sort order.
     */
    private static final class Section implements AutoCloseable {
        final SectionPos pos;
        final AABB baseBounds;
        AABB bounds;
        List<GuideSession.Target> targets = List.of();
        /**
         * Starts dirty, so a new section is prepared on its first visible frame that still has
         * build budget.
         */
        boolean dirty = true;
        int ghosts;
        int quads;
        /**
         * The System.nanoTime of the last main pass that included this section; eviction frees the
         * smallest values first, and sections never drawn keep 0.
         */
        long lastDraw;
        Prepared pending;
        GhostMesh blocks;
        GhostMesh lines;
        List<GhostMesh> special = List.of();

        Section(SectionPos pos) {
            this.pos = pos;
            baseBounds = new AABB(pos.minBlockX(), pos.minBlockY(), pos.minBlockZ(),
                pos.minBlockX() + 16, pos.minBlockY() + 16, pos.minBlockZ() + 16);
            // A 0.25 margin keeps offset faces and outlines from being culled at the edges. update
            // widens it to 1.5 when the section holds an EntityBlock.
            bounds = baseBounds.inflate(.25);
        }

        /**
         * Marks the section for rebuild and drops any buffers not yet uploaded, so stale data is
         * never uploaded. Resident meshes stay and keep being drawn until they are replaced.
         */
        void invalidate() {
            dirty = true;
            if (pending != null) { pending.close(); pending = null; }
        }

        /**
         * Frees only the resident meshes. Targets, the pending buffers and the dirty flag are left
         * as they are.
         */
        void release() {
            if (blocks != null) blocks.close(); if (lines != null) lines.close();
            for (var mesh : special) mesh.close();
            blocks = null; lines = null; special = List.of();
        }

        /**
         * Full teardown: the resident meshes and any pending buffers.
         */
        @Override public void close() {
            release(); if (pending != null) pending.close(); pending = null;
        }
    }

    /**
     * Per-guide state: the last target list seen, the option values used, the sections, and their
     * far-to-near draw order.
     */
    static final class Cache {
        /**
         * Compared with guide.targets() by reference, so a new list instance counts as a change.
         */
        List<GuideSession.Target> snapshot = List.of();
        /**
         * Filled only when limitPreview is on. hiddenFaces then lets a selected incomplete
         * neighbor count as an occluder.
         */
        final java.util.Set<BlockPos> selectedPositions = new HashSet<>();
        final Map<SectionPos, Section> sections = new HashMap<>();
        List<Section> ordered = List.of();
        BlockPos camera;
        int layer = -1;
        boolean all;
        boolean limited;
        boolean tint;
        boolean allFaces;
        double strength;

        /**
         * Picks how much to redo. A settings change, a diff PagedList cannot express, or a moved
         * target regroups everything and invalidates every section. Other target changes, with
         * limitPreview off, regroup only the sections around changed indices. With limitPreview
         * on, any change or moving into another block cell reselects the nearest targets.
         */
        void update(GuideSession guide, Options options, Vec3 eye) {
            var cell = BlockPos.containing(eye);
            // The doubles are compared exactly, so any change in tint strength counts.
            var settings = layer != guide.layer() || all != options.allLayers
                || limited != options.limitPreview || tint != options.tintGhosts
                || allFaces != options.allGhostFaces
                || strength != options.tintStrength();
            boolean changed = snapshot != guide.targets();
            boolean selection = settings || changed
                || options.limitPreview && !cell.equals(camera);
            boolean membership = false;
            if (selection) {
                var affected = new HashSet<SectionPos>();
                var moved = new boolean[]{false};
                // The callback runs once per changed index. It marks the sections of the old and
                // new positions and of their six neighbors, because a neighbor's hidden faces
                // depend on this target. Example: a change at (15,64,3) marks section (0,4,0) and,
                // through (16,64,3), also section (1,4,0).
                var compatible = !changed || PagedList.changes(snapshot, guide.targets(), index -> {
                    var oldPosition = snapshot.get(index).pos();
                    var newPosition = guide.targets().get(index).pos();
                    if (!oldPosition.equals(newPosition)) moved[0] = true;
                    affected.add(SectionPos.of(oldPosition));
                    affected.add(SectionPos.of(newPosition));
                    for (var direction : Direction.values()) {
                        affected.add(SectionPos.of(oldPosition.relative(direction)));
                        affected.add(SectionPos.of(newPosition.relative(direction)));
                    }
                });
                // An incompatible diff or any moved position falls back to the full regroup.
                settings |= !compatible || moved[0];
                snapshot = guide.targets(); layer = guide.layer(); all = options.allLayers;
                limited = options.limitPreview; tint = options.tintGhosts;
                allFaces = options.allGhostFaces;
                strength = options.tintStrength();
                // Limited previews are never incremental, since their selection depends on the
                // camera and not on indices.
                var incremental = changed && !settings && !limited;
                var grouped = new HashMap<SectionPos,
                    ArrayList<GuideSession.Target>>();
                // Rebuilds each affected section's list from the guide's index; complete targets
                // and targets outside the shown layers are left out.
                if (incremental) {
                    for (var sectionPos : affected) {
                        var local = new ArrayList<GuideSession.Target>();
                        for (var targetIndex : guide.indicesInSection(sectionPos)) {
                            var target = snapshot.get(targetIndex);
                            if (target.status() != GuideSession.Status.COMPLETE
                                && (all || target.localY() == layer)) local.add(target);
                        }
                        // A section with no remaining targets is closed and removed, which forces
                        // a re-sort.
                        if (local.isEmpty()) {
                            var old = sections.remove(sectionPos);
                            if (old != null) { old.close(); membership = true; }
                        }
                        else grouped.put(sectionPos, local);
                    }
                } else {
                    // Full path: group every currently visible target by section, then drop the
                    // sections that got no targets.
                    selectedPositions.clear();
                    for (var target : visibleTargets(guide, options, eye)) {
                        if (limited) selectedPositions.add(target.pos());
                        grouped.computeIfAbsent(SectionPos.of(target.pos()),
                            ignored -> new ArrayList<>()).add(target);
                    }
                    var iterator = sections.entrySet().iterator();
                    while (iterator.hasNext()) {
                        var entry = iterator.next();
                        if (!grouped.containsKey(entry.getKey())) {
                            entry.getValue().close(); iterator.remove(); membership = true;
                        }
                    }
                }
                // A section is invalidated only if settings changed, it was marked as affected, or
                // its new target group differs from the stored one.
                for (var entry : grouped.entrySet()) {
                    if (!sections.containsKey(entry.getKey())) membership = true;
                    var section = sections.computeIfAbsent(entry.getKey(), Section::new);
                    if (settings || affected.contains(entry.getKey())
                        || !section.targets.equals(entry.getValue())) {
                        section.targets = List.copyOf(entry.getValue());
                        // Uses 1.5 blocks of margin if any target is an EntityBlock, otherwise
                        // 0.25.
                        section.bounds = section.baseBounds.inflate(section.targets.stream()
                            .anyMatch(target -> target.state().getBlock() instanceof EntityBlock)
                            ? 1.5 : .25);
                        section.invalidate();
                    }
                }
            }
            // Re-sorts only when sections were added or removed or the camera entered another
            // block. Sorting is descending by squared distance from the cell's lower corner to
            // each bounds center, so the farthest section comes first; ties go by x, y, z for a
            // stable order.
            if (membership || !cell.equals(camera)) {
                camera = cell;
                var sorted = new ArrayList<>(sections.values());
                var sortEye = Vec3.atLowerCornerOf(cell);
                sorted.sort(Comparator.comparingDouble((Section s) ->
                        s.bounds.getCenter().distanceToSqr(sortEye)).reversed()
                    .thenComparingInt(s -> s.pos.x()).thenComparingInt(s -> s.pos.y())
                    .thenComparingInt(s -> s.pos.z()));
                ordered = List.copyOf(sorted);
            }
        }

        /**
         * Closes every section and frees its meshes.
         */
        void close() { for (var section : sections.values()) section.close(); sections.clear(); }
    }

    /**
     * Closes GPU meshes, so calls from another thread are posted to the client and return at once.
     * The work then runs later on the render thread.
     */
    static void clear() {
        if (!RenderSystem.isOnRenderThread()) { Minecraft.getInstance().execute(GuideRenderer::clear); return; }
        for (var cache : caches.values()) cache.close(); caches.clear();
        if (finderMesh != null) finderMesh.close();
        finderMesh = null;
    }

    /**
     * A resource reload or client shutdown drops all cached and resident geometry. The extraction
     * event builds the Frame and the main-pass event consumes it.
     */
    static void register(EvneNoClient mod) {
        ClientPlatform.ResourceLoader.get(PackType.CLIENT_RESOURCES)
            .registerReloadListener(
            Identifier.fromNamespaceAndPath("evneno", "ghost_cache"),
            new ResourceManagerReloadListener() {
                @Override public void onResourceManagerReload(ResourceManager manager) {
                    GuideRenderer.clear();
                }
            });
        ClientPlatform.ClientLifecycleEvents.CLIENT_STOPPING.register(mc -> clear());
        WorldPlatform.LevelRenderEvents.END_EXTRACTION.register(context -> {
            if (context.levelState() == null) return;
            boolean activeShaders = ShaderState.enabled();
            var pipeline = activeShaders ? ShaderState.pipeline() : null;
            // The clear happens before this frame's rebuilds, so nothing built under the old
            // format survives.
            if (activeShaders != shaderMode || pipeline != shaderPipeline) {
                // A backend switch changes the vertex format, so every
                // resident section must be rebuilt in its new representation.
                clear();
                shaderMode = activeShaders;
                shaderPipeline = pipeline;
            }
            GhostMesh.beginFrame(); var mc = Minecraft.getInstance();
            Vec3 camera = context.camera().position();
            var visible = new ArrayList<Section>();
            var next = new ArrayList<GuideSession.Target>();
            // Caches for guides no longer listed, or not in the current dimension, are closed so
            // their meshes are freed.
            var iterator = caches.entrySet().iterator();
            while (iterator.hasNext()) {
                var e = iterator.next();
                if (mod.guides().contains(e.getKey()) && e.getKey().inDimension(mc)) continue;
                e.getValue().close(); iterator.remove();
            }
            // One deadline is shared by every guide this frame, so the first guides in the list
            // get build time first.
            long deadline = System.nanoTime() + BUILD_BUDGET_NS;
            // When the overlay is off, fully transparent or the HUD is hidden, caches are not
            // updated, but a Frame with empty lists is still stored.
            if (mod.options.showGuide && mod.options.opacity() > 0
                && !mc.gui.hud.isHidden()) {
                for (var guide : mod.guides()) {
                    if (!guide.inDimension(mc)) continue;
                    var cache = caches.computeIfAbsent(guide, ignored -> new Cache());
                    cache.update(guide, mod.options, camera);
                    // Only the active guide's located target is boxed, and only once and only if
                    // it is inside the frustum.
                    var located = mod.finder.target(mc, mod.guide);
                    if (guide == mod.guide && located != null
                        && context.levelState().cameraRenderState.cullFrustum
                        .isVisible(new AABB(located.pos())) && !next.contains(located))
                        next.add(located);
                    // Walks from the end of the far-to-near list, so the nearest dirty visible
                    // sections get the build budget first.
                    for (int i = cache.ordered.size() - 1; i >= 0; i--) {
                        var s = cache.ordered.get(i);
                        if (context.levelState().cameraRenderState.cullFrustum
                            .isVisible(s.bounds) && s.dirty && System.nanoTime() < deadline)
                            prepare(mc, s, cache, guide, mod.options);
                    }
                    // Visible sections are added far to near within each guide and guide by guide,
                    // which sets the main-pass draw order.
                    for (var s : cache.ordered) if (context.levelState().cameraRenderState
                        .cullFrustum.isVisible(s.bounds)) visible.add(s);
                }
            }
            frameQuads = 0; frameGhosts = 0;
            for (var s : visible) { frameGhosts += s.ghosts; frameQuads += s.quads; }
            context.setData(GHOSTS, new Frame(List.copyOf(visible), List.copyOf(next), camera,
                (float) mod.options.opacity()));
        });
        // Upload and draw run here on the render thread, one section at a time in Frame order.
        WorldPlatform.LevelRenderEvents.END_MAIN.register(context -> {
            if (context.levelState() == null || context.poseStack() == null) return;
            var frame = context.getData(GHOSTS);
            if (frame == null) return;
            // At most four mesh re-sorts per frame, and only within 2 ms, are allowed; other
            // meshes draw with their existing order.
            long sortDeadline = System.nanoTime() + 2_000_000;
            int sorts = 0;
            for (var s : frame.sections()) {
                // The camera position relative to the section's min corner. Example: camera x 37.6
                // in a section starting at 32 gives 5.6, and block meshes use the floor, 5.
                float originX = (float) (frame.camera().x - s.pos.minBlockX());
                float originY = (float) (frame.camera().y - s.pos.minBlockY());
                float originZ = (float) (frame.camera().z - s.pos.minBlockZ());
                // The Prepared is always closed after the GhostMeshes are built from it, so a
                // GhostMesh constructor must be finished with its MeshData when it returns.
                if (s.pending != null) {
                    // Upload the prepared buffers as resident meshes.
                    var p = s.pending; GhostMesh blocks = null, lines = null;
                    var special = new ArrayList<GhostMesh>();
                    try {
                        if (p.blocks != null) blocks = new GhostMesh(BLOCKS, p.blocks,
                            (float) Math.floor(originX), (float) Math.floor(originY),
                            (float) Math.floor(originZ));
                        if (p.lines != null) lines = new GhostMesh(LINES, p.lines,
                            originX, originY, originZ);
                        for (var batch : p.special.batches.values()) if (batch.mesh != null)
                            special.add(new GhostMesh(RenderTypes
                                .entityTranslucent(batch.texture), batch.texture, batch.binding, batch.mesh,
                                (float) Math.floor(originX), (float) Math.floor(originY),
                                (float) Math.floor(originZ)));
                    } catch (Throwable failure) {
                        // Do not retain partial resident geometry if one backing
                        // allocation fails.
                        if (blocks != null) blocks.close(); if (lines != null) lines.close();
                        for (var mesh : special) mesh.close();
                        throw failure;
                    } finally { p.close(); s.pending = null; }
                    // Old meshes are replaced only after every new one was created. A failure
                    // throws before this point and leaves the previous geometry in place.
                    s.release(); s.blocks = blocks; s.lines = lines;
                    s.special = List.copyOf(special);
                }
                // Section-local vertices, translated by the section's min corner minus the camera,
                // end up in camera-relative space.
                var transform = new Matrix4f(RenderSystem.getModelViewMatrixCopy())
                    .mul(context.poseStack().last().pose())
                    .translate(-originX, -originY, -originZ);
                if (s.blocks != null) {
                    // Re-sorting for the current floored viewpoint counts against the shared
                    // four-per-frame limit.
                    if (s.blocks.needsSort((float) Math.floor(originX),
                        (float) Math.floor(originY), (float) Math.floor(originZ)) && sorts < 4
                        && System.nanoTime() < sortDeadline) {
                        s.blocks.resort((float) Math.floor(originX), (float) Math.floor(originY),
                            (float) Math.floor(originZ)); sorts++;
                    }
                    s.blocks.draw(transform, frame.opacity());
                }
                for (var mesh : s.special) {
                    if (mesh.needsSort((float) Math.floor(originX), (float) Math.floor(originY),
                        (float) Math.floor(originZ)) && sorts < 4 && System.nanoTime() < sortDeadline) {
                        mesh.resort((float) Math.floor(originX), (float) Math.floor(originY),
                            (float) Math.floor(originZ)); sorts++;
                    }
                    mesh.draw(transform, frame.opacity());
                }
                // Set even when the section had nothing to draw, so eviction treats it as recently
                // used.
                s.lastDraw = System.nanoTime();
            }
            // Outlines are queued in a second pass after all block and special meshes of every
            // section.
            for (var s : frame.sections()) if (s.lines != null) s.lines.draw(
                new Matrix4f(RenderSystem.getModelViewMatrixCopy())
                    .mul(context.poseStack().last().pose())
                    .translate((float) (s.pos.minBlockX() - frame.camera().x),
                        (float) (s.pos.minBlockY() - frame.camera().y),
                        (float) (s.pos.minBlockZ() - frame.camera().z)), frame.opacity());
            // The finder box is built once in unit-local coordinates and reused, translated to
            // each target. clear() discards it.
            for (var t : frame.next()) {
                if (finderMesh == null) try (var memory = new ByteBufferBuilder(1024)) {
                    var vertices = new BufferBuilder(memory, LINES.primitiveTopology(), LINES.format());
                    GhostGeometry.outline(new PoseStack(), vertices, OUTLINE,
                        0, 0, 0, 0xFF66E9FF, 1.5F);
                    try (var mesh = vertices.build()) {
                        finderMesh = new GhostMesh(LINES, mesh, 0, 0, 0);
                    }
                }
                finderMesh.draw(new Matrix4f(RenderSystem.getModelViewMatrixCopy())
                    .mul(context.poseStack().last().pose())
                    .translate((float) (t.pos().getX() - frame.camera().x),
                        (float) (t.pos().getY() - frame.camera().y),
                        (float) (t.pos().getZ() - frame.camera().z)), frame.opacity());
            }
            // The draws queued above reach the screen here, in the order they were queued.
            GhostMesh.drawDeferred();
            // Only sections not in this frame are candidates. Released sections are invalidated so
            // they rebuild when seen again, and the loop stops once usage is back under budget.
            // Drawn sections are never freed, so usage can stay above the limit.
            if (GhostMesh.residentBytes > GPU_BUDGET) {
                var drawn = new HashSet<>(frame.sections()); var hidden = new ArrayList<Section>();
                for (var c : caches.values()) for (var s : c.sections.values())
                    if (!drawn.contains(s)) hidden.add(s);
                hidden.sort(Comparator.comparingLong(s -> s.lastDraw));
                for (var s : hidden) {
                    s.release(); s.invalidate();
                    if (GhostMesh.residentBytes <= GPU_BUDGET) break;
                }
            }
        });
    }

    /**
     * Fills one section's block, line and special buffers and stores them as s.pending, replacing
     * any that were never uploaded. If it throws, its buffers are closed and the section stays
     * dirty.
     */
    private static void prepare(Minecraft mc, Section s, Cache cache, GuideSession guide, Options options) {
        var p = new Prepared();
        // Blocks and fluids are consecutive quads, so one buffer must match both.
        var block = new BufferBuilder(p.blockBuffer, BLOCKS.primitiveTopology(),
            shaderMode ? GhostPreviewPipeline.ENTITY_FORMAT : BLOCKS.format());
        var line = new BufferBuilder(p.lineBuffer, LINES.primitiveTopology(), LINES.format());
        var pose = new PoseStack(); int ghosts = 0; int quads = 0;
        var fluids = new FluidGhostModels(mc, guide::targetAt);
        try {
        for (var t : s.targets) {
            // 63 means all six face bits are set: the target adds nothing and is not counted.
            int mask = hiddenFaces(mc, t, cache, guide, options);
            if (mask == 63) continue;
            // Targets on the current layer get full alpha and a visible outline; other layers get
            // half alpha.
            boolean active = t.localY() == guide.layer();
            int color = t.status() == GuideSession.Status.UNSUPPORTED ? 0xFFE58EFF
                : t.status() == GuideSession.Status.WRONG ? 0xFFFF707B
                : 0xFF5EE6B3;
            int outline = t.status() == GuideSession.Status.UNSUPPORTED ? 0xFFE58EFF
                : t.status() == GuideSession.Status.WRONG ? 0xFFFF707B
                : active ? 0x805EE6B3 : 0;
            var data = new ArrayList<Quad>();
            var model = mc.getModelManager().getBlockStateModelSet().get(t.state());
            // Seeding from the state's position seed picks the same model parts for a position on
            // every rebuild.
            for (var part : GhostGeometry.parts(model, RandomSource.create(t.state().getSeed(t.pos())))) {
                // Cull-face quads are kept only for faces not hidden by neighbors; unculled quads
                // are always kept.
                for (var face : Direction.values()) if ((mask & (1 << face.ordinal())) == 0)
                    extract(mc, t, part.getQuads(face), data, options.tintGhosts ? color : 0,
                        (float) options.tintStrength());
                extract(mc, t, part.getQuads(null), data, options.tintGhosts ? color : 0,
                    (float) options.tintStrength());
            }
            bakedModels++; ghosts++; quads += data.size();
            // A target falls back to its shape outline only if it has no quads and no hidden
            // faces.
            boolean fallback = data.isEmpty() && mask == 0;
            boolean fluid = !t.state().getFluidState().isEmpty();
            // Fluid quads go into the same block buffer and replace the fallback.
            if (fluid) {
                fluids.bake(t, block, options.tintGhosts ? color : 0, active,
                    (float) options.tintStrength());
                fallback = false;
            }
            // Offsets within the section, each in 0..15.
            int x = t.pos().getX() - s.pos.minBlockX(), y = t.pos().getY() - s.pos.minBlockY(),
                z = t.pos().getZ() - s.pos.minBlockZ();
            pose.pushPose(); pose.translate(x, y, z);
            // Special models are tried only for targets that would otherwise fall back.
            boolean special = fallback && p.special.bake(mc, t, pose,
                options.tintGhosts ? color : 0, active, (float) options.tintStrength());
            if (special) fallback = false;
            // Missing geometry gets a neutral contour unless the target is
            // wrong or unsupported.
            if (fallback && t.status() != GuideSession.Status.WRONG
                && t.status() != GuideSession.Status.UNSUPPORTED)
                outline = active ? 0x80C9C5D3 : 0x40C9C5D3;
            // Recipe colors are represented by material tint, not by a translucent
            // geometry overlay tinting the finished block.
            if (options.tintGhosts && (!data.isEmpty() || special || fluid)) outline = 0;
            for (var q : data) {
                var face = q.geometry().direction(); pose.pushPose();
                // Give coplanar ghost faces a tiny outward identity so separate
                // BakedQuads from neighboring blocks do not make the shared plane
                // depend on transparent triangle submission order.
                pose.translate(face.getStepX() * OVERLAP_OFFSET,
                    face.getStepY() * OVERLAP_OFFSET,
                    face.getStepZ() * OVERLAP_OFFSET);
                GhostGeometry.quad(block, pose.last(), q.geometry(), q.red(), q.green(), q.blue(),
                    active ? 1f : .5f);
                pose.popPose();
            }
            // The outline uses the section offset directly, so it is drawn after the block
            // transform is popped.
            pose.popPose();
            // Fallback and special models are outlined with their block shape
            // instead of the full cube.
            if (outline != 0) GhostGeometry.outline(pose, line,
                !fallback && !special ? OUTLINE : fallbackShape(mc, t),
                x, y, z, opacityOutline(outline, .4), 1f);
        }
        p.blocks = block.build(); p.lines = line.build(); p.special.finish();
        // Count quads from the built meshes, which also hold fluid geometry.
        if (p.blocks != null) quads = p.blocks.drawState().vertexCount() / 4;
        for (var batch : p.special.batches.values()) if (batch.mesh != null)
            quads += batch.mesh.drawState().vertexCount() / 4;
        } catch (Throwable failure) { p.close(); throw failure; }
        // Buffers from an earlier build that were never uploaded are dropped here.
        if (s.pending != null) s.pending.close();
        // ghosts counts targets that were not fully hidden, and quads counts the quads actually
        // built.
        s.pending = p; s.ghosts = ghosts; s.quads = quads; s.dirty = false; sectionBuilds++;
    }

    /** Returns a bit mask of faces hidden by full, occluding neighbor targets. */
    static int hiddenFaces(Minecraft mc, GuideSession.Target t, Cache cache, GuideSession guide, Options options) {
        // Only a full, occluding target hides faces. Bits follow Direction ordinal: with occluding
        // neighbors below (DOWN, bit 0) and above (UP, bit 1) the mask is 3. A neighbor counts if
        // it is in a shown layer and is complete, or the preview is unlimited, or it was selected.
        if (!t.state().canOcclude() || !t.state().isCollisionShapeFullBlock(mc.level, t.pos())) return 0;
        if (options.allGhostFaces) return 0;
        int mask = 0;
        for (var d : Direction.values()) {
            var n = guide.targetAt(t.pos().relative(d));
            if (n != null && (options.allLayers || n.localY() == guide.layer())
                && (n.status() == GuideSession.Status.COMPLETE || !options.limitPreview
                    || cache.selectedPositions.contains(n.pos()))
                && n.state().canOcclude()
                && n.state().isCollisionShapeFullBlock(mc.level, n.pos())) mask |= 1 << d.ordinal();
        }
        return mask;
    }

    static List<GuideSession.Target> visibleTargets(GuideSession guide, Options options, Vec3 camera) {
        // A limited preview asks the guide for its nearest targets with these fixed arguments. An
        // unlimited one keeps every incomplete target in the shown layers.
        if (options.limitPreview) return guide.nearest(camera, guide.layer(), options.allLayers,
            512, 64 * 64.0, true);
        return guide.targets().stream().filter(t -> (options.allLayers
            || t.localY() == guide.layer()) && t.status() != GuideSession.Status.COMPLETE).toList();
    }

    /** Scales the alpha of an outline color relative to a base opacity of 0.4. */
    static int opacityOutline(int color, double opacity) {
        // Rescales the alpha byte by opacity/0.4 and clamps it to 0..255. Example: 0x80 with 0.2
        // gives 64, and with 0.4, as in this file, it stays 128.
        int alpha = Math.clamp((int) Math.round((color >>> 24) * opacity / .4), 0, 255);
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * Computes one RGB multiplier per quad: the block tint, or white when the quad is untinted or
     * has no tint source, times a shade taken from cardinal lighting only when the quad names a
     * shade direction.
     */
    private static void extract(Minecraft mc, GuideSession.Target target, List<BakedQuad> source,
        List<Quad> output, int highlight, float strength) {
        for (var q : source) {
            var tintSource = q.materialInfo().isTinted() ? mc.getBlockColors()
                .getTintSource(target.state(), q.materialInfo().tintIndex()) : null;
            int tint = tintSource == null ? 0xFFFFFF
                : tintSource.colorInWorld(target.state(), mc.level, target.pos());
            float shade = q.materialInfo().shadeDirectionOverride() != null
                ? mc.level.cardinalLighting().byFace(q.materialInfo().shadeDirectionOverride()) : 1f;
            float r = ((tint >> 16) & 255) / 255f * shade;
            float g = ((tint >> 8) & 255) / 255f * shade;
            float b = (tint & 255) / 255f * shade;
            // Each channel is blended toward the highlight by strength. Example: strength 0.5 and
            // a highlight green of 0x70 multiply green by 0.5 + 0.5·112/255 ≈ 0.72.
            if (highlight != 0) {
                r *= 1 - strength + strength * ((highlight >> 16) & 255) / 255f;
                g *= 1 - strength + strength * ((highlight >> 8) & 255) / 255f;
                b *= 1 - strength + strength * (highlight & 255) / 255f;
            }
            output.add(new Quad(q, r, g, b));
        }
    }
}
