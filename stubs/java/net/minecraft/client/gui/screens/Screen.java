// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;

/**
 * A full-window menu holding widgets. Input goes to the widget under the mouse (clicks) or the focused one
 * (keys, typing); ESC closes. The last block of methods is for the stand-in launcher.
 */
public abstract class Screen {
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    /**
     * The title is dropped here. Minecraft's Screen keeps it for getTitle().
     */
    protected Screen(Component title) {}

    /** Opened (Gui.setScreen): takes the client and the window size, then builds the widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void repositionElements() { rebuildWidgets(); }

    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    protected void clearWidgets() {
        widgets.clear();
        setFocused(null);
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public void removed() {}

    public void onClose() { minecraft.gui.setScreen(null); }

    public boolean isPauseScreen() { return true; }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {}

    /** Draws the widgets; screens draw their own content and then call this. */
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : List.copyOf(widgets)) widget.extractRenderState(g, mouseX, mouseY, delta);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click may rebuild the widgets, so the loop walks a copy and focuses only a widget that is still there.
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.mouseClicked(event, doubleClick)) {
                if (widgets.contains(widget)) {
                    setFocused(widget);
                    dragging = event.button() == 0;
                }
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        dragging = false;
        return focused != null && focused.mouseReleased(event);
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return dragging && focused != null && focused.mouseDragged(event, dx, dy);
    }

    /**
     * Scrolling reaches no widget here. Minecraft passes it to the widget under the mouse.
     */
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) { return false; }

    public void mouseMoved(double x, double y) {}

    public boolean keyPressed(KeyEvent event) {
        // Escape always closes here. Minecraft first asks shouldCloseOnEsc(), and also moves focus
        // with Tab.
        if (event.key() == InputConstants.KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(char c) { return focused != null && focused.charTyped(c); }

    // --- For the stand-in launcher (positions are window coordinates) ---

    /** Draws one frame (background, content, widgets) into g with the mouse off-screen; read g.texts(). */
    public void drawFrame(GuiGraphicsExtractor g) {
        extractBackground(g, -1, -1, 0f);
        extractRenderState(g, -1, -1, 0f);
    }

    /** The widgets in the order they were added. */
    public List<AbstractWidget> widgets() { return List.copyOf(widgets); }

    /** A left click (press and release) at window coordinates x, y. */
    public void click(double x, double y) {
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(InputConstants.MOUSE_BUTTON_LEFT, 0));
        mouseClicked(event, false);
        mouseReleased(event);
    }

    /** Clicks the centre of the first visible widget whose message reads label; false when there is none. */
    public boolean click(String label) {
        for (AbstractWidget widget : widgets) {
            if (widget.visible && widget.getMessage().getString().equals(label)) {
                click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
                return true;
            }
        }
        return false;
    }

    /** Types the text, one character at a time, into the focused widget. */
    public void type(String text) {
        for (char c : text.toCharArray()) charTyped(c);
    }

    /** Presses a key (SDL scancode), e.g. InputConstants.KEY_ESCAPE. */
    public void pressKey(int key) { keyPressed(new KeyEvent(key, key, 0)); }
}
