/*
 * Draws a schematic as a small isometric picture: an ARGB array of WIDTH×HEIGHT packed ints in
 * row-major order. It scales the build's bounding size to fit, takes an evenly spaced sample of at
 * most MAX_SAMPLES blocks, and sorts them back to front. Each block is then painted as a
 * brightened top diamond and two darker side faces. The caller's function supplies colors and
 * alpha is forced opaque; pixels no block touches stay 0.
 */
package dev.evneno.storage;

import dev.evneno.model.Schematic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.ToIntFunction;

/** Dependency-free isometric preview rasterizer for build files. */
public final class SchematicThumbnail {
    public static final int WIDTH = 96, HEIGHT = 64, MAX_SAMPLES = 6_000;

    private SchematicThumbnail() {}

    public static int[] raster(Schematic build, ToIntFunction<Schematic.Entry> colors) {
        int[] pixels = new int[WIDTH * HEIGHT];
        // Pixels per block: the x+z footprint must fit 88 px, and height plus half the footprint
        // must fit 56 px, capped at 14. For a 10×10×10 build, 88/20 = 4.4 and 56/20 = 2.8, so the
        // scale is 2.8.
        double scale = Math.min(14, Math.min(88 / ((double) build.sizeX() + build.sizeZ()), 56 / (build.sizeY() + ((double) build.sizeX() + build.sizeZ()) * .5)));
        // ox centers the footprint horizontally, and oy places the nearest corner's ground level
        // close to row 60.
        double ox = (WIDTH + ((double) build.sizeZ() - build.sizeX()) * scale) * .5;
        double oy = 60 - ((double) build.sizeX() + build.sizeZ() + 1) * scale * .5;
        int count = Math.min(MAX_SAMPLES, build.blocks().size());
        ArrayList<Schematic.Entry> samples = new ArrayList<>(count);
        // Index i*size/count spreads samples over the list, with a long product so it cannot
        // overflow. For example, 12,000 blocks give every second block.
        for (int i = 0; i < count; i++) samples.add(build.blocks().get((int) ((long) i * build.blocks().size() / count)));
        // Painter's order: smaller x+z is drawn first, then lower y, so later, nearer or higher
        // blocks overwrite earlier ones.
        samples.sort(Comparator.comparingLong((Schematic.Entry e) -> (long) e.x() + e.z()).thenComparingInt(Schematic.Entry::y));
        int size = Math.max(1, (int) Math.ceil(scale)), half = Math.max(1, size / 2);
        for (Schematic.Entry block : samples) {
            int x = (int) Math.round(ox + ((double) block.x() - block.z()) * scale);
            int y = (int) Math.round(oy + ((double) block.x() + block.z()) * scale * .5 - block.y() * scale);
            int color = 0xff000000 | colors.applyAsInt(block);
            for (int dy = -half; dy <= half; dy++) {
                // The half-width shrinks as |dy| grows, which gives the top face its diamond
                // shape.
                int extent = Math.max(1, size - Math.abs(dy) * size / half);
                fill(pixels, x - extent, y + dy, x + extent + 1, y + dy + 1, shade(color, 1.12));
            }
            for (int dx = 0; dx < size; dx++) {
                int drop = dx * half / size;
                // The left face is drawn at 0.65 brightness and the right face at 0.83, against
                // 1.12 for the top.
                fill(pixels, x - size + dx, y + drop + 1, x - size + dx + 1, y + drop + size + 1, shade(color, .65));
                fill(pixels, x + dx, y + half - drop + 1, x + dx + 1, y + half - drop + size + 1, shade(color, .83));
            }
        }
        return pixels;
    }
    /**
     * Each channel is multiplied and clamped to 255, so brightening cannot spill into the next
     * channel.
     */
    private static int shade(int color, double amount) { return 0xff000000 | Math.min(255,(int)(((color >> 16) & 255) * amount)) << 16 | Math.min(255,(int)(((color >> 8) & 255) * amount)) << 8 | Math.min(255,(int)((color & 255) * amount)); }
    private static void fill(int[] pixels, int x, int y, int right, int bottom, int color) {
        // Clipping to the image drops off-canvas parts instead of writing outside the array.
        for (int yy = Math.max(0, y); yy < Math.min(HEIGHT, bottom); yy++) for (int xx = Math.max(0, x); xx < Math.min(WIDTH, right); xx++) pixels[yy * WIDTH + xx] = color;
    }
}
