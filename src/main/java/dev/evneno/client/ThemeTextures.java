/*
 * Caches GUI artwork as dynamic textures, one per Key, and draws it with a single blit. On a cache
 * miss, draw asks the caller's rasterizer to paint rectangles into a fresh image, then registers
 * and remembers that texture. A new texture is refused once 192 textures or 2,097,152 pixels are
 * held; at 4 bytes per pixel that is 8 MiB. close releases every registered texture and resets the
 * pixel budget.
 */
package dev.evneno.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/** Retained pixel-theme textures keyed by layout and palette. */
final class ThemeTextures {
	record Key(String kind, int width, int height, int body, int light, int dark, int flags) {}

	private record Texture(Identifier id, int width, int height) {}

	private final Map<Key, Texture> textures = new HashMap<>();

	private static final long MAX_PIXELS = 2_097_152L;
	private static final int MAX_TEXTURES = 192;

	/**
	 * Static, so texture ids stay unique across instances and across close calls.
	 */
	private static int sequence;
	private long pixels;
	private int generated;

	boolean draw(GuiGraphicsExtractor g, int x, int y, Key key, int width, int height,
			Consumer<PixelTheme.Paint> rasterize) {
		Texture texture = textures.get(key);
		if (texture == null) {
			long area = (long) width * height;
			// Returns false without painting anything, so the caller can draw by other means when
			// the size is empty or a limit would be exceeded.
			if (width <= 0 || height <= 0 || textures.size() >= MAX_TEXTURES || pixels + area > MAX_PIXELS) {
				return false;
			}
			NativeImage image = new NativeImage(width, height, true);
			rasterize.accept((left, top, right, bottom, color) -> {
				// Rectangles are clamped to the image, with right and bottom exclusive.
				for (int py = Math.max(0, top); py < Math.min(height, bottom); py++) {
					for (int px = Math.max(0, left); px < Math.min(width, right); px++) {
						int alpha = color >>> 24, previous = image.getPixel(px, py);
						// Opaque paint, or paint over a fully zero pixel, is stored as is;
						// anything else is composited with over.
						image.setPixel(px, py, alpha == 255 || previous == 0 ? color : over(color, previous));
					}
				}
			});
			Identifier id = Identifier.fromNamespaceAndPath("evneno", "theme/" + sequence++);
			Minecraft.getInstance().getTextureManager().register(id,
					new DynamicTexture(() -> "MegaZe Schematics menu artwork", image));
			texture = new Texture(id, width, height);
			textures.put(key, texture);
			pixels += area;
			generated++;
		}
		g.blit(RenderPipelines.GUI_TEXTURED, texture.id(), x, y, 0.0f, 0.0f,
				texture.width(), texture.height(), texture.width(), texture.height());
		return true;
	}

	/** Source-over alpha composition onto an existing pixel. */
	private static int over(int source, int destination) {
		// Uses integer maths with rounding. For example, 0x80FF0000 over 0xFF0000FF gives a =
		// 65025, which yields alpha 255, red 128 and blue 127, so the result is 0xFF80007F.
		int sa = source >>> 24, da = destination >>> 24;
		int ia = 255 - sa;
		int a = sa * 255 + da * ia;
		if (a == 0) return 0;
		int result = ((a + 127) / 255) << 24;
		for (int shift : new int[] {16, 8, 0}) {
			int sc = (source >>> shift) & 255, dc = (destination >>> shift) & 255;
			result |= ((sc * sa * 255 + dc * da * ia + a / 2) / a) << shift;
		}
		return result;
	}

	int generatedCount() {
		return generated;
	}

	int cachedCount() {
		return textures.size();
	}

	long cachedBytes() {
		return pixels * 4L;
	}

	void close(Minecraft mc) {
		for (Texture texture : textures.values()) mc.getTextureManager().release(texture.id());
		textures.clear();
		pixels = 0;
	}
}
