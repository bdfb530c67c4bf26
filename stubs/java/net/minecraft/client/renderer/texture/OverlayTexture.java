// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.renderer.texture;

/** The hurt/flash overlay; NO_OVERLAY packs u 0, v 10. */
public class OverlayTexture extends AbstractTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
