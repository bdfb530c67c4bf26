/*
 * Builds small preview images of schematic files, loading each file on one background thread and
 * turning the result into a texture on the render thread. request() finds or queues a load keyed
 * by path, size and modification time, tick() turns at most one finished load per call into a
 * registered texture, and draw() shows that texture or a placeholder. Entries sit in an
 * access-ordered cache capped at 48, and evicting, invalidating or clearing one cancels its load
 * and releases its texture.
 */
package dev.evneno.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.evneno.model.Schematic;
import dev.evneno.storage.SchematicLibrary;
import dev.evneno.storage.SchematicThumbnail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

final class LibraryThumbnails {
    private final SchematicLibrary library;

    /**
     * Size and modification time are part of the key, so a file rewritten in place gets a fresh
     * entry instead of its old preview.
     */
    private record Key(Path file, long size, long modified) {}

    /**
     * Per-file state: pending is set while a load runs, texture once tick() has built the image,
     * and error when the file lookup, the queue or the load failed.
     */
    static final class Entry {
        private Future<Schematic> pending;
        private Identifier texture;
        String detail = "Preparing preview...";
        String error;
    }

    /**
     * The final argument true orders iteration by access, so get() in request() moves an entry to
     * the end and eviction drops the least recently requested file first.
     */
    private final LinkedHashMap<Key, Entry> entries = new LinkedHashMap<>(16, .75f, true);
    /**
     * One daemon thread with a 64-slot bounded queue; when the queue is full, submit() throws
     * RejectedExecutionException instead of blocking the caller.
     */
    private final ThreadPoolExecutor worker = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(64),
            r -> {
                var t = new Thread(r, "MegaZe library previews");
                t.setDaemon(true);
                return t;
            });
    private int generated;
    private int reads;
    private int sequence;

    LibraryThumbnails(SchematicLibrary library) {
        this.library = library;
    }

    Entry request(Path file) {
        Key key;
        try {
            var info = Files.readAttributes(file, BasicFileAttributes.class);
            key = new Key(file, info.size(), info.lastModifiedTime().to(TimeUnit.NANOSECONDS));
        } catch (IOException ex) {
            var failed = new Entry();
            failed.detail = "File unavailable";
            failed.error = ex.getMessage();
            return failed;
        }
        var cached = entries.get(key);
        // A cached queue-busy entry is skipped so the file is resubmitted; any other cached state,
        // including a load error, is reused.
        if (cached != null && !"Preview queue busy - Search to retry".equals(cached.error)) return cached;

        var entry = new Entry();
        try {
            entry.pending = worker.submit(() -> library.load(file));
            reads++;
        } catch (RejectedExecutionException ex) {
            // Queue full: the failure is cached under this key and retried on the next request.
            entry.detail = "Preview queue busy - Search to retry";
            entry.error = entry.detail;
        }
        entries.put(key, entry);
        // Evicts from the head until 48 remain, so the 49th distinct file pushes out the oldest
        // one and frees its texture.
        while (entries.size() > 48) {
            var iterator = entries.entrySet().iterator();
            var old = iterator.next().getValue();
            iterator.remove();
            release(old);
        }
        return entry;
    }

    void tick(Minecraft mc) {
        for (var entry : entries.values()) {
            // The loop returns after the first finished load, so texture creation is spread across
            // calls.
            if (entry.pending == null || !entry.pending.isDone()) continue;
            try {
                var build = entry.pending.get();
                var colors = new HashMap<Schematic.Entry, Integer>();
                // Colors are cached per block and properties; zeroing the coordinates lets equal
                // blocks at different positions share one lookup. Unresolvable blocks get a fixed
                // highlight color, and a map color of 0 becomes grey.
                int[] pixels = SchematicThumbnail.raster(build, e -> colors.computeIfAbsent(
                        new Schematic.Entry(0, 0, 0, e.block(), e.properties()),
                        k -> {
                            var resolved = BlockStates.resolve(k);
                            if (resolved.issue() != null) return 0xE58EFF;
                            int color = resolved.state().getMapColor(mc.level, BlockPos.ZERO).col;
                            return color == 0 ? 0x88849B : color;
                        }));
                var image = new NativeImage(SchematicThumbnail.WIDTH, SchematicThumbnail.HEIGHT, true);
                for (int y = 0; y < SchematicThumbnail.HEIGHT; y++) {
                    for (int x = 0; x < SchematicThumbnail.WIDTH; x++) {
                        image.setPixel(x, y, pixels[y * SchematicThumbnail.WIDTH + x]);
                    }
                }
                var id = Identifier.fromNamespaceAndPath("evneno", "library/" + (sequence++));
                mc.getTextureManager().register(id, new DynamicTexture(
                        () -> "MegaZe library thumbnail", image));
                entry.texture = id;
                entry.detail = build.sizeX() + " x " + build.sizeY() + " x " + build.sizeZ()
                        + " - " + build.blocks().size() + " blocks";
                generated++;
            } catch (Exception ex) {
                entry.detail = "Preview unavailable";
                // get() wraps load failures in ExecutionException, so the cause's message is
                // preferred, falling back to "Invalid schematic" when it is null.
                entry.error = Objects.toString(ex.getCause() == null
                        ? ex.getMessage() : ex.getCause().getMessage(), "Invalid schematic");
            } finally {
                // Clearing pending here means each finished load, successful or not, is handled
                // once.
                entry.pending = null;
            }
            return;
        }
    }

    void draw(GuiGraphicsExtractor g, Entry entry, int x, int y, int w, int h) {
        if (entry.texture != null) {
            g.blit(RenderPipelines.GUI_TEXTURED, entry.texture, x, y, 0, 0, w, h, SchematicThumbnail.WIDTH, SchematicThumbnail.HEIGHT, SchematicThumbnail.WIDTH, SchematicThumbnail.HEIGHT);
        } else {
            g.centeredText(Minecraft.getInstance().font,
                    entry.error == null ? "..." : "!", x + w / 2, y + h / 2 - 4, PixelTheme.MUTED);
        }
    }

    /**
     * cancel(true) interrupts a running load; submit() returned a FutureTask, which is Runnable,
     * so a still-queued load is also removed from the queue.
     */
    private void release(Entry entry) {
        if (entry.pending != null) {
            entry.pending.cancel(true);
            if (entry.pending instanceof Runnable task) worker.remove(task);
        }
        if (entry.texture != null) Minecraft.getInstance().getTextureManager().release(entry.texture);
    }

    void invalidate(Path file) {
        var iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (entry.getKey().file().equals(file)) {
                release(entry.getValue());
                iterator.remove();
            }
        }
        // purge() drops cancelled tasks still waiting in the queue, freeing slots for new
        // requests.
        worker.purge();
    }

    void clear() {
        for (var entry : entries.values()) release(entry);
        entries.clear();
        worker.purge();
    }

    void shutdown() {
        clear();
        worker.shutdownNow();
    }

    int generatedCount() {
        return generated;
    }

    int readCount() {
        return reads;
    }

    int cachedCount() {
        return entries.size();
    }

    int pendingCount() {
        return (int) entries.values().stream().filter(e -> e.pending != null).count();
    }

    int readyCount() {
        return (int) entries.values().stream().filter(e -> e.texture != null).count();
    }
}
