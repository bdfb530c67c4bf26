// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The text shown when hovering a widget. */
public class Tooltip {
    private Tooltip() {}

    /**
     * The message is dropped here. Minecraft keeps it.
     */
    public static Tooltip create(Component message) { return new Tooltip(); }
}
