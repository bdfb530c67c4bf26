// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** One frame's GUI drawing: shapes, items and images do nothing; text is recorded at its window position. */
public class GuiGraphicsExtractor {
    public record Text(String text, int x, int y) {}

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Text> texts = new ArrayList<>();

    /** The text drawn so far, in drawing order. */
    public List<Text> texts() { return texts; }

    public Matrix3x2fStack pose() { return pose; }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        texts.add(new Text(text, Math.round(at.x), Math.round(at.y)));
    }

    public void text(Font font, String text, int x, int y, int color) { text(font, text, x, y, color, true); }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {}
    public void item(ItemStack stack, int x, int y) {}
    public void blit(Object pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {}
    public void blit(Object pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {}
    /**
     * The tooltip is dropped here, so it never shows in texts(). Minecraft draws it after the
     * frame.
     */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {}
    public void extractDeferredElements(int mouseX, int mouseY, float delta) {}
}
