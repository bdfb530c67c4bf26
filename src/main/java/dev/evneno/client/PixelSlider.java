/*
 * Slider over 0–1 with two modes: a labelled percentage, or, after layerCount(), a layer picker
 * that snaps to whole layers and can be stepped with two keys while focused. Each change reaches
 * the caller through the DoubleConsumer in applyValue().
 */
package dev.evneno.client;

import java.util.function.DoubleConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

final class PixelSlider extends AbstractSliderButton {
    private final String label;
    private final DoubleConsumer change;
    /**
     * 0 means percentage mode; a count of 1 shows one layer and disables the slider.
     */
    private int layers;

    PixelSlider(int x, int y, int width, String label, double initial,
                DoubleConsumer change) {
        super(x, y, width, 20, Component.empty(), Math.clamp(initial, 0, 1));
        this.label = label; this.change = change; updateMessage();
    }

    PixelSlider layerCount(int count) {
        layers = count;
        active = count > 1;
        updateMessage();
        return this;
    }

    void sync(double fraction) { value = Math.clamp(fraction, 0, 1); updateMessage(); }

    @Override protected void updateMessage() {
        // E.g. 5 layers at value 0.6: round(2.4) + 1 = 3, shown as "Layer: 3 - 5".
        setMessage(Component.literal(layers > 0
                ? "Layer: " + (Math.round(value * (layers - 1)) + 1) + " - " + layers
                : label + ": " + Math.round(value * 100) + "%"));
    }

    @Override protected void applyValue() {
        // Snaps to a layer fraction, e.g. 0.6 with 5 layers sends 2/4 = 0.5; one layer always
        // sends 0, and percentage mode rounds to hundredths.
        change.accept(layers > 1
                ? (double) Math.round(value * (layers - 1)) / (layers - 1)
                : layers == 1 ? 0 : Math.round(value * 100) / 100d);
    }

    @Override public boolean keyPressed(KeyEvent event) {
        // Only key codes 79 and 80 are handled here, and only on a focused, active slider with
        // several layers; all other keys take the default slider handling.
        if (layers <= 1 || !active || !isFocused()
                || event.key() != 80 && event.key() != 79) {
            return super.keyPressed(event);
        }
        int layer = (int) Math.round(value * (layers - 1));
        int step = event.key() == 79 ? 1 : -1;
        // Key 79 moves one layer up and 80 one down, clamped to the first and last layer.
        value = (double) Math.clamp(layer + step, 0, layers - 1) / (layers - 1);
        updateMessage();
        applyValue();
        return true;
    }

    @Override public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        PixelTheme.slot(g, getX(), getY(), getWidth(), getHeight());
        // The handle is 8 wide, so it travels over width − 8 pixels; the filled track ends at the
        // handle's middle.
        int handle = getX() + (int) (value * (getWidth() - 8));
        g.fill(getX() + 3, getY() + 3, handle + 4, getY() + getHeight() - 3,
                active ? 0xFF7042AA : 0xFF3D394C);
        g.fill(getX() + 3, getY() + 3, handle + 4, getY() + 4,
                active ? 0xFFA875D9 : 0xFF565066);
        PixelTheme.bevel(g, handle, getY() + 2, 8, getHeight() - 4,
                active ? 0xFFAC7EE0 : 0xFF625D70, isHoveredOrFocused() && active ? 0xFFF1D6FF : 0xFFC6A2EC, 0xFF4F3569);
        Font font = Minecraft.getInstance().font;
        String text = font.plainSubstrByWidth(getMessage().getString(), getWidth() - 12);
        g.text(font, text, getX() + (getWidth() - font.width(text)) / 2, getY() + 6,
                active ? PixelTheme.CREAM : 0xFF92909F, active);
    }
}
