// Stand-in for NeoForge (stubs/): written from the mod's calls only, not from the real source.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** Layers in drawing order; the vanilla chat layer stands in the list from the start. */
public class RegisterGuiLayersEvent extends Event {
    public record Entry(Identifier id, GuiLayer layer) {}
    public final List<Entry> layers = new ArrayList<>(List.of(new Entry(VanillaGuiLayers.CHAT, (g, delta) -> {})));

    public void registerBelow(Identifier other, Identifier id, GuiLayer layer) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).id().equals(other)) { layers.add(i, new Entry(id, layer)); return; }
        throw new IllegalArgumentException("No GUI layer " + other);
    }
}
