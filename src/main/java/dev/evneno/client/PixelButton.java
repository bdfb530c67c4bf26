/*
 * Draws a themed button with an optional item icon and a centered, width-trimmed label; selected()
 * and icon() are chained after construction.
 */
package dev.evneno.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class PixelButton extends Button {
    private boolean selected;
    private ItemStack icon = ItemStack.EMPTY;
    PixelButton(int x, int y, int w, int h, String label, Runnable action) {
        // The press handler ignores the button argument and just runs the given action.
        super(x, y, w, h, Component.literal(label), b -> action.run(), DEFAULT_NARRATION);
    }
    PixelButton selected() { selected = true; return this; }
    PixelButton icon(Item item) { icon = new ItemStack(item); return this; }
    @Override protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        boolean highlighted = isHoveredOrFocused() && active;
        // Selection wins over disabled, which wins over hover.
        int body = selected ? 0xFF7143A7 :
                !active ? 0xFF292D37 : highlighted ? 0xFF65507D : 0xFF343E4B;
        PixelTheme.button(g, getX(), getY(), getWidth(), getHeight(), body,
                selected ? 0xFFC68BFF : highlighted ? PixelTheme.LILAC : 0xFF687484,
                selected ? 0xFF382151 : 0xFF151B24, selected, highlighted);
        // Reserves 18 pixels for the 16-pixel icon plus a gap; the icon sits 4 pixels in and is
        // vertically centered.
        int iconWidth = icon.isEmpty() ? 0 : 18;
        if (!icon.isEmpty()) {
            g.item(icon, getX() + 4, getY() + (getHeight() - 16) / 2);
        }
        Font font = Minecraft.getInstance().font;
        // Shortens two long option labels before fitting them.
        String label = getMessage().getString()
                .replace("Preview layers:", "Layers:")
                .replace("Preview culling:", "Limit preview:");
        // Buttons narrower than 28 drop the axis letter, e.g. "X +" becomes "+".
        if (getWidth() < 28 && label.matches("[XYZ] [+-]")) {
            label = label.substring(2);
        }
        // Trims the label to the space left after the icon and 8 pixels of padding, then centers
        // it in that space.
        String text = font.plainSubstrByWidth(label, getWidth() - iconWidth - 8);
        int x = getX() + iconWidth + (getWidth() - iconWidth - font.width(text)) / 2;
        g.text(font, text, x, getY() + (getHeight() - 8) / 2, PixelTheme.CREAM, true);
    }
}
