// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.blaze3d.vertex;

/** Per-quad colour, light and overlay applied to a baked quad's four vertices. */
public class QuadInstance {
    private int color = -1, light, overlay;

    public void setColor(int argb) { color = argb; }
    public void setLightCoords(int light) { this.light = light; }
    public void setOverlayCoords(int overlay) { this.overlay = overlay; }
    public int color() { return color; }
    public int lightCoords() { return light; }
    public int overlayCoords() { return overlay; }
}
