// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.network.chat;

/** Text style; only a colour is kept. */
public record Style(Integer color) {
    public static final Style EMPTY = new Style(null);
    public Style withColor(int rgb) { return new Style(rgb); }
}
