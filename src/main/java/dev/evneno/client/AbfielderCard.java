/*
 * A 118-pixel-high button that draws one listing as a card. The card shows a thumbnail from the
 * shared image cache, the clipped title, the creator and a call to action. Clicking it runs the
 * supplied action.
 */
package dev.evneno.client;

import dev.evneno.storage.AbfielderImport;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

final class AbfielderCard extends Button {
    private final AbfielderImport.Listing build;
    private final AbfielderImages cache;
    private final AbfielderImages.Entry image;

    AbfielderCard(int x, int y, int width, AbfielderImport.Listing build, AbfielderImages cache, AbfielderImages.Entry image, Runnable action) {
        super(x, y, width, 118,
                Component.literal("View downloads - " + build.title()), b -> action.run(), DEFAULT_NARRATION);
        this.build = build;
        this.cache = cache;
        this.image = image;
        setTooltip(Tooltip.create(Component.literal(build.title() + "\nBy " + build.creator()
                + "\nView available schematic downloads")));
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        boolean hover = isHoveredOrFocused();
        // Both the fill and the border colour depend on isHoveredOrFocused, so keyboard focus
        // highlights the card the same way the mouse does.
        PixelTheme.button(g, getX(), getY(), getWidth(), getHeight(),
                hover ? 0xFF65507D : 0xFF343E4B, hover ? PixelTheme.LILAC : PixelTheme.EDGE, 0xFF151B24, false, hover);
        int imageWidth = 112;
        int imageHeight = 63;
        // The 112 by 63 thumbnail is centred horizontally, so a 130-wide card draws it at x + 9.
        // The cache shows status text until the entry has a texture.
        cache.draw(g, image, getX() + (getWidth() - imageWidth) / 2, getY() + 5, imageWidth, imageHeight);
        Font font = Minecraft.getInstance().font;
        // plainSubstrByWidth cuts the text to the card width minus 6 pixels of padding on each
        // side. A long title is truncated rather than drawn past the card edge.
        g.text(font, font.plainSubstrByWidth(build.title(), getWidth() - 12), getX() + 6, getY() + 74, PixelTheme.CREAM, false);
        g.text(font, font.plainSubstrByWidth("By " + build.creator(), getWidth() - 12), getX() + 6, getY() + 89, PixelTheme.MUTED, false);
        g.text(font, "View downloads >", getX() + 6, getY() + 104, PixelTheme.LILAC, false);
    }
}
