/*
 * Draws a 40-pixel-tall library list button: a themed frame that changes colour on hover, a 58×34
 * thumbnail on the left, and the title and detail lines cut to the remaining width.
 */
package dev.evneno.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

final class LibraryEntryButton extends Button {
    private final LibraryThumbnails thumbnails;
    private final LibraryThumbnails.Entry entry;

    LibraryEntryButton(int x, int y, int width, String title, LibraryThumbnails thumbnails, LibraryThumbnails.Entry entry, Runnable action) {
        // The trailing arrow is part of the message, so it gets cut off along with a long title.
        super(x, y, width, 40, Component.literal(title + "  >"), button -> action.run(), DEFAULT_NARRATION);
        this.thumbnails = thumbnails;
        this.entry = entry;
    }

    @Override protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        boolean hover = isHoveredOrFocused();
        PixelTheme.button(g, getX(), getY(), getWidth(), getHeight(), hover ? 0xFF65507D : 0xFF343E4B, hover ? PixelTheme.LILAC : PixelTheme.EDGE, 0xFF151B24, false, hover);
        thumbnails.draw(g, entry, getX() + 5, getY() + 3, 58, 34);
        Font font = Minecraft.getInstance().font;
        // The 80 pixels left out cover the thumbnail column and the left padding.
        g.text(font, font.plainSubstrByWidth(getMessage().getString(), getWidth() - 80), getX() + 70, getY() + 8, PixelTheme.CREAM, false);
        g.text(font, font.plainSubstrByWidth(entry.detail, getWidth() - 80), getX() + 70, getY() + 23, PixelTheme.MUTED, false);
    }
}
