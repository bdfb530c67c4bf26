// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** A one-line text field; typing appends at the end while it is focused, backspace removes the last character. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        setValue(value);
    }

    /**
     * Always appends at the end in this stub, while Minecraft inserts at the cursor and replaces
     * any selection.
     */
    public void insertText(String text) { setValue(value + text); }

    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setTextColor(int color) {}
    public void setTextColorUneditable(int color) {}
    public void setHint(Component hint) { this.hint = hint; }

    @Override public boolean charTyped(char c) {
        if (!visible || !isFocused() || c < ' ' || c == 127) return false;
        insertText(String.valueOf(c));
        return true;
    }

    /**
     * Only backspace is handled here, while Minecraft's field also moves the cursor, selects,
     * deletes forward and pastes.
     */
    @Override public boolean keyPressed(KeyEvent event) {
        if (!visible || !isFocused() || event.key() != InputConstants.KEY_BACKSPACE) return false;
        if (!value.isEmpty()) value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        String shown = value.isEmpty() && hint != null && !isFocused() ? hint.getString() : value;
        int inset = bordered ? 4 : 0;
        g.text(font, font.plainSubstrByWidth(shown, getWidth() - 2 * inset), getX() + inset, getY() + (getHeight() - 8) / 2, 0xFFE0E0E0, true);
    }
}
