// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

/** The in-game GUI: the open screen, the (never shown) overlay and the HUD's hidden flag. */
public class Gui {
    public final Hud hud = new Hud();
    private Screen screen;
    private Overlay overlay;

    public static class Hud {
        public boolean hidden;
        public boolean isHidden() { return hidden; }
    }

    public Screen screen() { return screen; }
    public Overlay overlay() { return overlay; }

    /** Closes the open screen (removed()) and opens the given one, sized to the window; null closes. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            Minecraft minecraft = Minecraft.getInstance();
            Window window = minecraft.getWindow();
            next.init(minecraft, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
