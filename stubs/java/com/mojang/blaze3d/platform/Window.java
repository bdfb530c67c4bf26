// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.blaze3d.platform;

/** The game window, measured in GUI units. */
public class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) { this.width = width; this.height = height; }

    public int getGuiScaledWidth() { return width; }
    public int getGuiScaledHeight() { return height; }
}
