/*
 * Loads listing thumbnails off the render thread and turns them into registered textures. request
 * starts one load per URI on a single daemon worker. tick converts at most one finished result per
 * call into a texture on the calling thread. draw shows either that texture or a status text.
 * Entries sit in an access-ordered map capped at 36, and eviction, clear and retryFailed all go
 * through release, which cancels queued work and frees textures.
 */
package dev.evneno.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.evneno.storage.AbfielderImport;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

final class AbfielderImages {
    static final class Entry { Future<AbfielderImport.Thumbnail> pending; Identifier texture; String error; }

    /**
     * Passing true as the third argument makes iteration follow access order. The get in request
     * moves a URI to the end, so the first key is always the least recently requested one.
     */
    private final LinkedHashMap<URI, Entry> entries = new LinkedHashMap<>(16, .75f, true);
    /**
     * One thread plus a queue of 36 holds at most 37 loads. Further submissions throw
     * RejectedExecutionException, which request turns into an error entry.
     */
    private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(36), r -> { Thread t = new Thread(r, "MegaZe Abfielder images"); t.setDaemon(true); return t; });
    private int reads;
    private int generated;
    private int sequence;

    Entry request(URI uri, AbfielderImport importer) {
        // A null URI gets a throwaway entry that is never cached, so draw shows the "No image"
        // text.
        if (uri == null) { Entry e = new Entry(); e.error = "No image"; return e; }
        Entry existing = entries.get(uri);
        if (existing != null) return existing;
        Entry e = new Entry();
        try { e.pending = worker.submit(() -> importer.thumbnail(uri)); reads++; }
        catch (RejectedExecutionException rejected) { e.error = "Image unavailable"; }
        entries.put(uri, e);
        // Least recently used entries are evicted until 36 remain. Releasing them stops their
        // loads and frees their textures.
        while (entries.size() > 36) {
            var it = entries.entrySet().iterator();
            Entry old = it.next().getValue();
            it.remove();
            release(old);
        }
        return e;
    }

    void tick(Minecraft mc) {
        for (Entry e : entries.values()) {
            // Only the first finished entry is handled per call, because of the return below. This
            // spreads texture uploads over several ticks.
            if (e.pending == null || !e.pending.isDone()) continue;
            try {
                AbfielderImport.Thumbnail t = e.pending.get();
                NativeImage image = new NativeImage(t.width(), t.height(), true);
                for (int y = 0; y < t.height(); y++)
                    for (int x = 0; x < t.width(); x++) image.setPixel(x, y, t.pixels()[y * t.width() + x]);
                e.texture = Identifier.fromNamespaceAndPath("evneno", "abfielder/" + sequence++);
                mc.getTextureManager().register(e.texture, new DynamicTexture(() -> "MegaZe Abfielder image", image));
                generated++;
            } catch (Exception ex) {
                e.error = "Image unavailable";
            } finally { e.pending = null; }
            return;
        }
    }

    void draw(GuiGraphicsExtractor g, Entry e, int x, int y, int width, int height) {
        g.fill(x, y, x + width, y + height, 0xFF20252F);
        if (e == null || e.texture == null) {
            g.centeredText(Minecraft.getInstance().font, e == null || e.error == null ? "Loading image..." : e.error, x + width / 2, y + height / 2 - 4, PixelTheme.MUTED);
        } else g.blit(RenderPipelines.GUI_TEXTURED, e.texture, x, y, 0, 0, width, height, 160, 90, 160, 90);
    }

    private void release(Entry e) {
        if (e.pending != null) {
            e.pending.cancel(true);
            // submit returns a FutureTask, which is a Runnable. Removing it takes a load that has
            // not started yet out of the worker queue.
            if (e.pending instanceof Runnable task) worker.remove(task);
        }
        if (e.texture != null) Minecraft.getInstance().getTextureManager().release(e.texture);
        e.pending = null; e.texture = null; e.error = "Image unavailable";
    }

    void clear() {
        for (Entry e : entries.values()) release(e);
        entries.clear();
        worker.purge();
    }

    void retryFailed() {
        for (var it = entries.entrySet().iterator(); it.hasNext();) {
            Entry e = it.next().getValue();
            // Failed entries are released and removed, so the next request for that URI submits a
            // fresh load.
            if (e.error != null) {
                release(e);
                it.remove();
            }
        }
    }

    void shutdown() { clear(); worker.shutdownNow(); }
    int reads() { return reads; }
    int generated() { return generated; }
    int cached() { return entries.size(); }

    int pending() { return (int) entries.values().stream().filter(e -> e.pending != null).count(); }
}
