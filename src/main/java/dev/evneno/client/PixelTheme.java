/*
 * Draws pixel-art frames from nothing but rectangle fills. Cached shapes describe their drawing as
 * a Paint callback at origin 0,0. When an EasyScreen is open, its theme cache may draw a stored
 * copy keyed by shape, size, colours and flags; otherwise the callback is replayed straight onto
 * the graphics at x,y. Most shapes are stacks of bevels, so a frame narrower or shorter than 5
 * pixels loses those parts.
 */
package dev.evneno.client;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

// Pixel-art surfaces built from solid fills; drawn through the open EasyScreen's theme cache when it can serve them.
final class PixelTheme {
	/**
	 * Opaque ARGB colours (alpha FF) exposed to the rest of the client.
	 */
	static final int INK = 0xFFF1E7CF;
	static final int MUTED = 0xFFA9ABB7;
	static final int GREEN = 0xFF82DEC0;
	static final int CREAM = 0xFFFFEBC5;
	static final int PANEL = 0xFF252B35;
	static final int EDGE = 0xFF535D6C;
	static final int PURPLE = 0xFF8150BA;
	static final int LILAC = 0xFFD9B4FF;

	private PixelTheme() {
	}

	/**
	 * Returns early when the cache reports it drew the surface, so the key must hold every
	 * argument that changes the pixels. extraW and extraH widen the drawn area past w by h for
	 * painting that spills outside, such as the panel shadow.
	 */
	private static void surface(GuiGraphicsExtractor g, int x, int y, int w, int h, String kind, int body, int light, int dark, int flags, int extraW, int extraH, Consumer<Paint> painter) {
		if (Minecraft.getInstance().gui.screen() instanceof EasyScreen screen && screen.themeCache().draw(g, x, y, new ThemeTextures.Key(kind, w, h, body, light, dark, flags), w + extraW, h + extraH, painter))
			return;
		// Fallback path: the painter's origin-relative coordinates are shifted by x,y onto the
		// real graphics.
		painter.accept((dx, dy, right, bottom, color) -> g.fill(x + dx, y + dy, x + right, y + bottom, color));
	}

	static void bevel(GuiGraphicsExtractor g, int x, int y, int w, int h, int body, int light, int dark) {
		surface(g, x, y, w, h, "bevel", body, light, dark, 0, 0, 0, p -> bevel(p, 0, 0, w, h, body, light, dark));
	}

	private static void bevel(Paint g, int x, int y, int w, int h, int body, int light, int dark) {
		// Below 5 pixels the two-pixel light and dark bands would overlap, so nothing is drawn.
		if (w < 5 || h < 5)
			return;
		// The two overlapping dark fills leave the four corner pixels unpainted, giving cut
		// corners.
		g.fill(x + 1, y, x + w - 1, y + h, 0xFF11141B);
		g.fill(x, y + 1, x + w, y + h - 1, 0xFF11141B);
		g.fill(x + 2, y + 2, x + w - 2, y + h - 2, body);
		// Light runs along the top and left and dark along the bottom and right, so the frame
		// reads as raised.
		g.fill(x + 2, y + 1, x + w - 2, y + 3, light);
		g.fill(x + 1, y + 3, x + 3, y + h - 3, light);
		g.fill(x + 3, y + h - 3, x + w - 2, y + h - 1, dark);
		g.fill(x + w - 3, y + 3, x + w - 1, y + h - 3, dark);
	}

	static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
		surface(g, x, y, w, h, "panel", 0, 0, 0, 0, 5, 6, p -> panel(p, 0, 0, w, h));
	}

	private static void panel(Paint g, int x, int y, int w, int h) {
		// Translucent drop shadow offset by 5,6, which is why panel passes extraW 5 and extraH 6
		// to surface.
		g.fill(x + 5, y + 6, x + w + 5, y + h + 6, 0x88000000);
		bevel(g, x, y, w, h, 0xFF332C2D, 0xFF70665C, 0xFF171821);
		// Plank seams every 7 rows, each with 13-pixel highlight marks every 37 columns.
		for (int dy = 7; dy < h - 6; dy += 7) {
			g.fill(x + 4, y + dy, x + w - 4, y + dy + 1, 0xFF42352E);
			for (int dx = 12; dx < w - 12; dx += 37)
				g.fill(x + dx, y + dy, x + dx + 13, y + dy + 1, 0xFF514039);
		}
		bevel(g, x + 6, y + 6, w - 12, h - 12, 0xFF20252D, 0xFF935D48, 0xFF372F38);
		g.fill(x + 8, y + 8, x + w - 8, y + 9, 0xFFC48B65);
		g.fill(x + 8, y + h - 10, x + w - 8, y + h - 9, 0xFF89573E);
		for (int dy = 31; dy < h - 15; dy += 12) {
			for (int dx = 12; dx < w - 14; dx += 19) {
				// Alternate brick rows shift by 6: dy 31 gives 31/12 = 2, shift 0; dy 43 gives 3,
				// shift 6. The check below keeps a shifted brick inside the inner frame.
				int shift = (dy / 12 % 2) * 6;
				if (dx + shift + 6 < w - 12)
					g.fill(x + dx + shift, y + dy, x + dx + shift + 6, y + dy + 2, 0xFF242B34);
			}
		}
		// Title strip 22 pixels tall, inset 19 from both sides.
		bevel(g, x + 19, y + 9, w - 38, 22, 0xFF22232A, 0xFF464650, 0xFF12151C);
		// A 17-pixel crystal in each corner; x + w - 19 puts its right edge at w - 2, inside the
		// outer bevel.
		for (int px : new int[] {x + 2, x + w - 19})
			for (int py : new int[] {y + 2, y + h - 19})
				crystal(g, px, py);
		// Side studs every 36 rows from y + 41, stopping 23 above the bottom so they clear the
		// lower crystals.
		for (int py = y + 41; py < y + h - 23; py += 36) {
			g.fill(x + 3, py, x + 5, py + 7, 0xFF9A644A);
			g.fill(x + 3, py + 3, x + 7, py + 4, 0xFF9A644A);
			g.fill(x + w - 6, py, x + w - 4, py + 7, 0xFF9A644A);
		}
	}

	private static void crystal(Paint g, int x, int y) {
		bevel(g, x, y, 17, 17, 0xFF4B414A, 0xFF87736E, 0xFF15171F);
		g.fill(x + 5, y + 2, x + 12, y + 15, 0xFF64358E);
		g.fill(x + 2, y + 5, x + 15, y + 12, 0xFF8C59C3);
		g.fill(x + 5, y + 3, x + 8, y + 9, 0xFFE0BBFF);
		g.fill(x + 8, y + 4, x + 12, y + 11, 0xFFAE79E5);
		g.fill(x + 5, y + 11, x + 9, y + 15, 0xFF6F3BA6);
		g.fill(x + 6, y + 3, x + 7, y + 6, 0xFFFFFFFF);
		g.fill(x + 12, y + 10, x + 15, y + 12, 0xFF5A2B86);
		g.fill(x + 3, y + 6, x + 5, y + 8, 0xFFC69AF2);
	}

	static void card(GuiGraphicsExtractor g, int x, int y, int w, int h) {
		surface(g, x, y, w, h, "card", 0, 0, 0, 0, 0, 0, p -> card(p, 0, 0, w, h));
	}

	private static void card(Paint g, int x, int y, int w, int h) {
		bevel(g, x, y, w, h, PANEL, EDGE, 0xFF10151C);
		g.fill(x + 4, y + 4, x + w - 4, y + 5, 0xFF303949);
		for (int dy = 9; dy < h - 5; dy += 17)
			for (int dx = 7; dx < w - 5; dx += 29)
				g.fill(x + dx, y + dy, x + Math.min(dx + 4, w - 4), y + dy + 1, 0xFF29313D);
	}

	static void slot(GuiGraphicsExtractor g, int x, int y, int w, int h) {
		// Light and dark are swapped compared with the other frames, so the slot looks sunk in.
		// Slot, rule and hud draw directly and do not use the cache.
		bevel(g, x, y, w, h, 0xFF141C25, 0xFF0E121A, 0xFF4E5765);
	}

	static void rule(GuiGraphicsExtractor g, int x, int y, int w) {
		g.fill(x, y, x + w, y + 1, 0xFF825742);
		g.fill(x, y + 1, x + w, y + 2, 0xFF292B35);
	}

	static void hud(GuiGraphicsExtractor g, int x, int y, int w, int h) {
		bevel(g, x, y, w, h, 0xE0202530, 0xFF9570B6, 0xFF38283F);
		g.fill(x + 4, y + 4, x + w - 4, y + 5, 0xFF6C4B8B);
	}

	static void button(GuiGraphicsExtractor g, int x, int y, int w, int h, int body, int light, int dark, boolean selected, boolean highlighted) {
		// Selected is bit 1 and highlighted bit 2 of flags, so each combination gets its own cache
		// entry.
		surface(g, x, y, w, h, "button", body, light, dark, (selected ? 1 : 0) | (highlighted ? 2 : 0), 0, 0, p -> {
			bevel(p, 0, 0, w, h, body, light, dark);
			if (selected || highlighted) {
				p.fill(4, 4, 5, h - 4, 0xFFAD79DC);
				p.fill(w - 5, 4, w - 4, h - 4, 0xFFAD79DC);
			}
			for (int px = 8; px < w - 7; px += 19)
				p.fill(px, 4, px + 2, 5, selected ? 0xFF8555BC : 0xFF414C5C);
		});
	}

	interface Paint {
		/**
		 * right and bottom are far edges handed to fill, not a width and height.
		 */
		void fill(int x, int y, int right, int bottom, int color);
	}
}
