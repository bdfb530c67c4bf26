/*
 * Renders a schematic guide's blocks as an isometric or top-down preview image for menu screens,
 * caching baked textures so redraws don't rebake. A requested view is described by a Key. A cache
 * hit is returned at once, and a single-layer view can be baked synchronously from an already
 * cached per-layer sample. Otherwise the work runs in stages: sampling and sorting on the worker
 * thread, colour lookup on the client thread, pixel baking on the worker, and texture registration
 * back on the client. Each stage first checks the volatile desired key, so a newer request makes
 * older work give up.
 */
package dev.evneno.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

import org.slf4j.LoggerFactory;

final class IsometricPreview {
    /**
     * One daemon worker runs every background task in order, so stale jobs queue behind each other
     * and cancel cheaply instead of competing.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Easy Schematics menu preview");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Owner and target list are compared by reference, so a new list object from the session
     * counts as a new view even if its contents are equal; layer is -1 for the all-layers
     * isometric view.
     */
    private record Key(GuideSession owner, List<GuideSession.Target> targets, BlockPos origin, int turn, int layer,
                       int width, int depth, int height, int w, int h, boolean all, boolean tint, double opacity,
                       double strength, boolean topDown) {
        @Override public boolean equals(Object o) {
            return o instanceof Key k && owner == k.owner && targets == k.targets && origin.equals(k.origin)
                    && turn == k.turn && layer == k.layer && width == k.width && depth == k.depth && height == k.height
                    && w == k.w && h == k.h && all == k.all && tint == k.tint && opacity == k.opacity
                    && strength == k.strength && topDown == k.topDown;
        }

        /**
         * Uses only identity-based and integer fields that equals also compares, so equal keys
         * always hash equally.
         */
        @Override public int hashCode() { return System.identityHashCode(owner) ^ System.identityHashCode(targets) ^ layer ^ turn; }
    }

    private record Voxel(int x, int y, int color, GuideSession.Status status, boolean selected) {
    }

    /**
     * A registered texture plus the per-layer target samples taken during the same plan, which
     * later overlays and instant slice bakes reuse.
     */
    private record Cached(Key key, Identifier texture, int[][] layers) {
    }

    /**
     * Base holds target indices already in draw order; layers holds up to 2,048 sampled target
     * indices per local Y; signature hashes the base positions in that order.
     */
    private record Plan(int[] base, int[][] layers, int signature) {
    }

    // Selection overlays are immutable bitmaps layered over the expensive rest-view bake.
    private record Overlay(Cached base, int layer, Identifier texture) {
    }

    /**
     * At most 8 baked previews, oldest first; adding a ninth releases the first entry's texture.
     */
    private final List<Cached> cache = new ArrayList<>();
    /**
     * Layer highlight textures, capped at 8 in the same oldest-first way.
     */
    private final List<Overlay> overlays = new ArrayList<>();
    /**
     * The most recent key handed to the worker; volatile because worker tasks read it to detect
     * that they have been superseded.
     */
    private volatile Key desired;
    /**
     * The preview shown last; only touched on the client thread.
     */
    private Cached current;
    /**
     * Set by close so client-thread callbacks still in flight discard their images instead of
     * registering them.
     */
    private boolean closed;
    private int generated;
    private int overlayLayer = -1;
    private volatile int geometrySignature;
    /**
     * Shared across instances so every registered texture id is unique.
     */
    private static int sequence;

    int generatedCount() { return generated; }
    int cachedCount() { return cache.size(); }
    int geometrySignature() { return geometrySignature; }
    int overlayLayer() { return overlayLayer; }
    /**
     * True while a requested view has not yet replaced the one being shown.
     */
    boolean pending() { return desired != null && (current == null || !current.key().equals(desired)); }

    /**
     * Releases every owned texture, and clears desired so queued worker stages stop at their next
     * check.
     */
    void close(Minecraft client) {
        closed = true;
        desired = null;
        for (Cached entry : cache) client.getTextureManager().release(entry.texture());
        for (Overlay overlay : overlays) client.getTextureManager().release(overlay.texture());
        overlays.clear();
        overlayLayer = -1;
        cache.clear();
        current = null;
    }

    /**
     * Returns a ready preview or null, and schedules a bake when none fits; null makes draw show a
     * placeholder.
     */
    private Cached texture(Minecraft client, GuideSession guide, Options options, int w, int h, boolean topDown) {
        // Top-down images always show one layer; the isometric all-layers view is one image keyed
        // by layer -1.
        int imageLayer = options.allLayers && !topDown ? -1 : guide.layer();
        Key key = new Key(guide, guide.targets(), guide.origin(), guide.turns(), imageLayer,
                guide.width(), guide.depth(), guide.schematic().sizeY(), w, h,
                options.allLayers, options.tintGhosts, options.opacity(), options.tintStrength(), topDown);
        if (current != null && current.key().equals(key)) return current;
        // Re-selecting a cached view also moves desired, so background work for another key
        // abandons itself.
        for (Cached prepared : cache) if (prepared.key().equals(key)) { desired = key; return current = prepared; }
        // Fast path for a single layer: reuse the layer samples from any cached bake of the same
        // guide, targets, origin and turn, and bake on this thread without waiting for the worker.
        if (imageLayer >= 0) {
            for (Cached prepared : List.copyOf(cache)) {
                Key old = prepared.key();
                if (old.owner() == guide && old.targets() == key.targets() && old.origin().equals(key.origin())
                        && old.turn() == key.turn() && prepared.layers().length > imageLayer) {
                    Raster raster = new Raster(w, h);
                    bake(raster, key, voxels(client, key, prepared.layers()[imageLayer], true), List.of());
                    Identifier id = Identifier.fromNamespaceAndPath("evneno", "preview/" + sequence++);
                    client.getTextureManager().register(id, new DynamicTexture(() -> "Easy Schematics immediate slice preview", raster.image));
                    // Evicts the oldest texture first so the cache stays at 8 entries.
                    if (cache.size() == 8) client.getTextureManager().release(cache.removeFirst().texture());
                    desired = key; current = new Cached(key, id, prepared.layers()); cache.add(current); generated++;
                    return current;
                }
            }
        }
        // Does not reschedule while an equal key is already in flight, because every frame calls
        // this method.
        if (!closed && !key.equals(desired)) {
            desired = key;
            // Plan runs off-thread; voxel colours need client.level, so that step is sent back to
            // the client thread before the pixel bake returns to the worker.
            WORKER.execute(() -> {
                if (desired != key) return;
                Plan plan = plan(key);
                if (desired != key) return;
                client.execute(() -> {
                    if (closed || desired != key) return;
                    List<Voxel> base = voxels(client, key, plan.base(), !key.all());
                    WORKER.execute(() -> {
                        if (desired != key) return;
                        Raster raster = new Raster(key.w(), key.h());
                        try {
                            bake(raster, key, base, List.of());
                        } catch (Throwable error) {
                            raster.image.close();
                            LoggerFactory.getLogger(IsometricPreview.class).warn("Menu preview failed", error);
                            return;
                        }
                        // Texture registration must happen on the client thread; an image whose
                        // key is no longer wanted is closed here so its native memory is not
                        // leaked.
                        client.execute(() -> {
                            if (closed || desired != key) {
                                raster.image.close();
                                return;
                            }
                            Identifier id = Identifier.fromNamespaceAndPath("evneno", "preview/" + sequence++);
                            client.getTextureManager().register(id, new DynamicTexture(() -> "Easy Schematics cached menu preview", raster.image));
                            if (cache.size() == 8) client.getTextureManager().release(cache.removeFirst().texture());
                            current = new Cached(key, id, plan.layers()); cache.add(current); geometrySignature = plan.signature(); generated++;
                        });
                    });
                });
            });
        }
        // While a new bake is pending, the previous image keeps showing if it belongs to the same
        // guide and projection, which avoids flicker between views.
        return current != null && current.key().owner() == guide && current.key().topDown() == topDown ? current : null;
    }

    private Plan plan(Key key) {
        // Even the all-layers view samples at most 4,096 targets for the base image; top-down and
        // single-layer views take theirs from the current layer only.
        int[] base = sample(key, key.topDown() || !key.all(), 4_096);
        int[][] layers = sampleLayers(key);
        // Sorting fixes the painter's order, and the signature below is computed over that order,
        // so identical geometry gives an identical signature.
        sort(key, base);
        int signature = 1;
        for (int sourceIndex : base) signature = 31 * signature + key.targets().get(sourceIndex).pos().hashCode();
        return new Plan(base, layers, signature);
    }

    /**
     * Two passes: count targets per local Y, then keep an evenly spread subset of each layer.
     * localY must lie in [0, height), or the count array is indexed out of range.
     */
    private int[][] sampleLayers(Key key) {
        int[] counts = new int[key.height()];
        for (int i = 0; i < key.targets().size(); i++) {
            // Checks for cancellation once every 4,096 targets, and returns empty arrays when
            // superseded.
            if ((i & 4095) == 0 && desired != key) return new int[0][];
            counts[key.targets().get(i).localY()]++;
        }
        int[][] layers = new int[counts.length][];
        int[] nextSource = new int[counts.length];
        int[] nextSelected = new int[counts.length];
        for (int y = 0; y < counts.length; y++) layers[y] = new int[Math.min(2_048, counts[y])];
        for (int i = 0; i < key.targets().size(); i++) {
            if ((i & 4095) == 0 && desired != key) return new int[0][];
            int y = key.targets().get(i).localY();
            int sampleIndex = nextSelected[y];
            // Ordinals rise strictly with the sample index, so one forward scan comparing each
            // layer's running rank with the next wanted rank picks exactly the chosen members.
            if (sampleIndex < layers[y].length && nextSource[y] == ordinal(sampleIndex, counts[y], layers[y].length))
                layers[y][nextSelected[y]++] = i;
            nextSource[y]++;
        }
        return layers;
    }

    /**
     * Returns up to limit target indices spread over all targets, or over the current layer only;
     * an empty array means there was nothing to sample or the request was cancelled.
     */
    private int[] sample(Key key, boolean onlyCurrent, int limit) {
        List<GuideSession.Target> targets = key.targets();
        int total = targets.size();
        if (onlyCurrent) {
            total = 0;
            for (int i = 0; i < targets.size(); i++) {
                if ((i & 4095) == 0 && desired != key) return new int[0];
                if (targets.get(i).localY() == key.layer()) total++;
            }
        }
        int size = Math.min(limit, total); int[] selected = new int[size]; if (size == 0) return selected;
        if (!onlyCurrent) {
            // Without a layer filter, the ordinal is already an index into targets.
            for (int i = 0; i < size; i++) selected[i] = ordinal(i, total, size);
            return selected;
        }
        int nextSource = 0, nextSelected = 0;
        for (int i = 0; i < targets.size() && nextSelected < size; i++) {
            if ((i & 4095) == 0 && desired != key) return new int[0];
            if (targets.get(i).localY() != key.layer()) continue;
            if (nextSource == ordinal(nextSelected, total, size)) selected[nextSelected++] = i;
            nextSource++;
        }
        return selected;
    }

    /**
     * Splits [0, total) into selected equal buckets and returns a pseudo-random but repeatable
     * position inside the bucket for sample. For example, sample 0 with total 10 and selected 4
     * gives low 0 and high 2, so the result is 0 or 1. Results always increase with sample.
     */
    private static int ordinal(int sample, int total, int selected) {
        int low = (int) ((long) sample * total / selected), high = (int) ((long) (sample + 1) * total / selected);
        // A multiplicative hash of sample + 1 with its high bits folded down gives a stable
        // offset, so repeated bakes choose the same targets.
        int value = (sample + 1) * 0x9E3779B9; value ^= value >>> 16;
        return low + (value & Integer.MAX_VALUE) % Math.max(1, high - low);
    }

    /**
     * Orders targets from back to front for the isometric view, by x + z and then y, with the
     * index breaking ties, so nearer cubes are painted over farther ones.
     */
    private static void sort(Key key, int[] ordinals) {
        Integer[] boxed = Arrays.stream(ordinals).boxed().toArray(Integer[]::new);
        Arrays.sort(boxed, Comparator.<Integer>comparingInt(index -> key.targets().get(index).pos().getX()
                + key.targets().get(index).pos().getZ()).thenComparingInt(index -> key.targets().get(index).pos().getY()).thenComparingInt(Integer::intValue));
        for (int i = 0; i < ordinals.length; i++) ordinals[i] = boxed[i];
    }

    /**
     * Projects each sampled target to image pixels and gives it its map colour; the top-down
     * branch replaces the isometric position with a grid cell.
     */
    private static List<Voxel> voxels(Minecraft client, Key key, int[] ordinals, boolean layerCue) {
        double scale = scale(key);
        // ox and oy place world x = z = 0 so that the projected footprint is centred horizontally
        // and its front corner sits 24 pixels above the bottom edge.
        int ox = (int) ((key.w() + (key.depth() - key.width()) * scale) * 0.5);
        int oy = (int) (key.h() - 24 - (key.width() + key.depth()) * scale * 0.5);
        ArrayList<Voxel> result = new ArrayList<>(ordinals.length);
        for (int ordinal : ordinals) {
            GuideSession.Target target = key.targets().get(ordinal);
            int lx = target.pos().getX() - key.origin().getX();
            int lz = target.pos().getZ() - key.origin().getZ();
            int x = (int) Math.round(ox + (lx - lz) * scale);
            int y = (int) Math.round(oy + (lx + lz) * scale * 0.5 - target.localY() * scale);
            // Without a loaded level, map colours can't be read, so a fixed grey is used.
            int color = client.level == null ? 0xFF79778B : 0xFF000000 | target.state().getMapColor(client.level, target.pos()).col;
            // Map colours with no RGB value would be drawn as black, so they get a visible
            // fallback colour.
            if ((color & 0x00FFFFFF) == 0) color = 0xFF88849B;
            if (key.topDown()) {
                // Cell size fits width by depth cells into the image with a 4-pixel margin; the
                // grid is centred horizontally and starts 4 pixels from the top.
                double cell = Math.min((key.w() - 8d) / key.width(), (key.h() - 8d) / key.depth());
                x = (int) (key.w() - cell * key.width()) / 2 + (int) (lx * cell);
                y = 4 + (int) (lz * cell);
            }
            result.add(new Voxel(x, y, color, target.status(), layerCue));
        }
        return List.copyOf(result);
    }

    /**
     * Pixels per block, capped at 8 and limited by both axes. For example, w 200, h 150 and a
     * 10×10×5 schematic give min(178/20, 97/15) ≈ 6.47.
     */
    private static double scale(Key key) {
        return Math.min(8, Math.min((key.w() - 22d) / (key.width() + key.depth()), (key.h() - 53d) / (key.height() + (key.width() + key.depth()) * 0.5)));
    }

    void renderTopDown(GuiGraphicsExtractor g, Minecraft client, GuideSession guide, Options options, int x, int y, int w, int h) {
        draw(g, client, guide, options, x, y, w, h, true);
    }

    void render(GuiGraphicsExtractor g, Minecraft client, GuideSession guide, Options options, int x, int y, int w, int h) {
        draw(g, client, guide, options, x, y, w, h, false);
        g.text(client.font, "Block overview", x + 8, y + 8, PixelTheme.MUTED, false);
        g.text(client.font, client.font.plainSubstrByWidth("Gold: layer " + (guide.layer() + 1) + "  Mint: missing  Red: wrong", w - 16), x + 8, y + h - 14, PixelTheme.MUTED, false);
    }

    /**
     * Fills the background slot before the image so the placeholder text has something to sit on.
     */
    private void draw(GuiGraphicsExtractor g, Minecraft client, GuideSession guide, Options options, int x, int y, int w, int h, boolean topDown) {
        PixelTheme.slot(g, x, y, w, h);
        Cached preview = texture(client, guide, options, w, h, topDown);
        if (preview != null) g.blit(RenderPipelines.GUI_TEXTURED, preview.texture(), x, y, 0, 0, w, h, w, h);
        else g.centeredText(client.font, "Preparing preview...", x + w / 2, y + h / 2 - 4, PixelTheme.MUTED);
        // The all-layers bake dims every block, so the current layer is marked afterwards with an
        // overlay and an outline of its plane.
        if (!topDown && options.allLayers) {
            // A small per-layer bitmap lets every layer change repaint its
            // highlights without a blocking whole-model bake.
            if (preview != null && preview.key().layer() == -1 && preview.layers().length > guide.layer())
                g.blit(RenderPipelines.GUI_TEXTURED, overlay(client, preview, guide.layer()), x, y, 0, 0, w, h, w, h);
            selectionPlane(g, guide, x, y, w, h); overlayLayer = guide.layer();
        }
    }

    /**
     * Draws gold diamonds at the sampled positions of one layer on a transparent image matching
     * the base's size, cached per base identity and layer.
     */
    private Identifier overlay(Minecraft client, Cached base, int layer) {
        for (Overlay overlay : overlays) if (overlay.base() == base && overlay.layer() == layer) return overlay.texture();
        Key key = base.key();
        Raster raster = new Raster(key.w(), key.h());
        double scale = scale(key); int size = Math.max(1, (int) Math.ceil(scale));
        int ox = (int) ((key.w() + (key.depth() - key.width()) * scale) * 0.5);
        int oy = (int) (key.h() - 24 - (key.width() + key.depth()) * scale * 0.5);
        for (int ordinal : base.layers()[layer]) {
            GuideSession.Target target = key.targets().get(ordinal);
            int lx = target.pos().getX() - key.origin().getX(), lz = target.pos().getZ() - key.origin().getZ();
            // Uses the layer argument as the height, which equals localY for every index in that
            // layer's sample.
            diamond(raster, (int) Math.round(ox + (lx - lz) * scale), (int) Math.round(oy + (lx + lz) * scale * 0.5 - layer * scale), size, 0xFFFFD88A);
        }
        Identifier id = Identifier.fromNamespaceAndPath("evneno", "preview/slice_" + sequence++);
        client.getTextureManager().register(id, new DynamicTexture(() -> "Easy Schematics immediate layer selection", raster.image));
        if (overlays.size() == 8) client.getTextureManager().release(overlays.removeFirst().texture());
        overlays.add(new Overlay(base, layer, id));
        return id;
    }

    /**
     * Draws the outline of the schematic footprint at the current layer's height directly into the
     * GUI, using the same scale formula as scale applied to the guide's values.
     */
    private static void selectionPlane(GuiGraphicsExtractor g, GuideSession guide, int x, int y, int w, int h) {
        double scale = Math.min(8, Math.min((w - 22d) / (guide.width() + guide.depth()), (h - 53d) / (guide.schematic().sizeY() + (guide.width() + guide.depth()) * 0.5)));
        int ox = x + (int) ((w + (guide.depth() - guide.width()) * scale) * 0.5), oy = y + (int) (h - 24 - (guide.width() + guide.depth()) * scale * 0.5 - guide.layer() * scale);
        int ex = (int) (guide.width() * scale), ez = (int) (guide.depth() * scale), color = 0xFFFFD88A;
        guiLine(g, ox, oy, ox + ex, oy + ex / 2, color);
        guiLine(g, ox, oy, ox - ez, oy + ez / 2, color);
        guiLine(g, ox + ex, oy + ex / 2, ox + ex - ez, oy + ex / 2 + ez / 2, color);
        guiLine(g, ox - ez, oy + ez / 2, ox + ex - ez, oy + ex / 2 + ez / 2, color);
    }

    /**
     * The selected list is drawn as outlines on top of the base; each call site here passes an
     * empty list.
     */
    private static void bake(Raster g, Key key, List<Voxel> base, List<Voxel> selected) {
        if (key.topDown()) {
            // One pixel less than the cell size leaves a gap between cells, but never less than
            // one pixel.
            int cell = Math.max(1, (int) Math.min((key.w() - 8d) / key.width(), (key.h() - 8d) / key.depth()) - 1);
            for (Voxel voxel : base) g.fill(voxel.x(), voxel.y(), voxel.x() + cell, voxel.y() + cell, status(voxel.status()));
            return;
        }
        int size = Math.max(1, (int) Math.ceil(scale(key)));
        double scale = scale(key); int ox = (int) ((key.w() + (key.depth() - key.width()) * scale) * 0.5), oy = (int) (key.h() - 24 - (key.width() + key.depth()) * scale * 0.5);
        // Grid lines are drawn about every twelfth of the width and depth, and at least every
        // block.
        for (int x = 0; x <= key.width(); x += Math.max(1, key.width() / 12)) line(g, (int) (ox + x * scale), (int) (oy + x * scale * 0.5), (int) (ox + (x - key.depth()) * scale), (int) (oy + (x + key.depth()) * scale * 0.5), 0xFF2C3544);
        for (int z = 0; z <= key.depth(); z += Math.max(1, key.depth() / 12)) line(g, (int) (ox - z * scale), (int) (oy + z * scale * 0.5), (int) (ox + (key.width() - z) * scale), (int) (oy + (key.width() + z) * scale * 0.5), 0xFF2C3544);
        for (Voxel v : base) {
            int color = v.color();
            // Unfinished blocks are first tinted toward their status colour, with strength 0 when
            // tinting is off, then faded toward the background by opacity.
            if (v.status() != GuideSession.Status.COMPLETE) color = mix(color, status(v.status()), key.tint() ? key.strength() : 0);
            if (v.status() != GuideSession.Status.COMPLETE) color = mix(0xFF141C25, color, key.opacity());
            // In the all-layers view every block is dimmed, so the current-layer overlay stands
            // out.
            if (key.all()) color = mix(0xFF141C25, color, 0.6);
            cube(g, v.x(), v.y(), size, color);
            if (!key.all()) diamond(g, v.x(), v.y(), size, 0xFFFFD88A);
        }
        for (Voxel v : selected) diamond(g, v.x(), v.y(), size, 0xFFFFD88A);
    }

    /**
     * Each status gets a fixed colour; any status not listed, such as a missing block, falls to
     * the default mint.
     */
    private static int status(GuideSession.Status status) { return switch (status) { case COMPLETE -> 0xFF315447; case WRONG -> 0xFFFF707B; case UNLOADED -> 0xFF637285; case UNSUPPORTED -> 0xFFE58EFF; default -> 0xFF82DEC0; }; }
    private static void diamond(Raster g, int x, int y, int size, int color) { int h = Math.max(1, size / 2); line(g, x - size, y, x, y - h, color); line(g, x, y - h, x + size, y, color); line(g, x + size, y, x, y + h, color); line(g, x, y + h, x - size, y, color); }

    /**
     * CPU-side pixel buffer wrapped by a DynamicTexture once baking is done.
     */
    private static final class Raster {
        final NativeImage image;

        Raster(int w, int h) { image = new NativeImage(w, h, true); }

        void fill(int left, int top, int right, int bottom, int color) {
            // Clips to a 3-pixel inset so nothing touches the slot border; right and bottom are
            // exclusive.
            for (int y = Math.max(3, top); y < Math.min(image.getHeight() - 3, bottom); y++)
                for (int x = Math.max(3, left); x < Math.min(image.getWidth() - 3, right); x++)
                    image.setPixel(x, y, color);
        }
    }

    /**
     * Blends each RGB channel linearly and forces alpha to 255. For example, t 0.14 between black
     * and white gives 35 per channel.
     */
    private static int mix(int a, int b, double t) { int r=(int)(((a>>16)&255)*(1-t)+((b>>16)&255)*t), gg=(int)(((a>>8)&255)*(1-t)+((b>>8)&255)*t), bb=(int)((a&255)*(1-t)+(b&255)*t); return 255<<24|r<<16|gg<<8|bb; }
    /**
     * Draws the top face as rows of a diamond, lightened by 14%, then the left and right sides
     * darkened by 26% and 12%. With s 6, h is 3 and row widths run from 6 at the centre down to 1
     * at the tips.
     */
    private static void cube(Raster g, int x, int y, int s, int color) {
        int h = Math.max(1, s / 2);
        for (int dy = -h; dy <= h; dy++) { int width = Math.max(1, s - Math.abs(dy) * s / h); g.fill(x - width, y + dy, x + width + 1, y + dy + 1, mix(color, 0xFFFFFFFF, .14)); }
        for (int i = 0; i < s; i++) { int sy=(i*h)/s; g.fill(x-s+i,y+sy+1,x-s+i+1,y+sy+s+1,mix(color,0xFF000000,.26)); g.fill(x+i,y+h-sy+1,x+i+1,y+h-sy+s+1,mix(color,0xFF000000,.12)); }
    }
    /**
     * Bresenham line that includes both endpoints, written pixel by pixel into the raster.
     */
    private static void line(Raster g, int x, int y, int x1, int y1, int color) { int dx=Math.abs(x1-x),sx=x<x1?1:-1,dy=-Math.abs(y1-y),sy=y<y1?1:-1,e=dx+dy; while(true){g.fill(x,y,x+1,y+1,color); if(x==x1&&y==y1)break; int e2=2*e; if(e2>=dy){e+=dy;x+=sx;} if(e2<=dx){e+=dx;y+=sy;}} }
    /**
     * The same Bresenham walk as line, but drawing one-pixel fills straight into the GUI.
     */
    private static void guiLine(GuiGraphicsExtractor g, int x, int y, int x1, int y1, int color) {
        int dx=Math.abs(x1-x),sx=x<x1?1:-1,dy=-Math.abs(y1-y),sy=y<y1?1:-1,e=dx+dy;
        while(true){ g.fill(x,y,x+1,y+1,color); if(x==x1&&y==y1)break; int e2=2*e; if(e2>=dy){e+=dy;x+=sx;} if(e2<=dx){e+=dx;y+=sy;} }
    }
}
