// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.blaze3d.platform;

/** An image kept in memory as ARGB ints, row by row. */
public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getPixel(int x, int y) { return pixels[index(x, y)]; }
    public void setPixel(int x, int y, int color) { pixels[index(x, y)] = color; }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("Pixel " + x + "," + y + " outside " + width + "x" + height);
        return y * width + x;
    }

    /**
     * No-op here; Minecraft's frees the native pixel memory.
     */
    @Override public void close() {}
}
