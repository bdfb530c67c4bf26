// Stand-in for NeoForge (stubs/): written from the mod's calls only, not from the real source.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public final List<KeyMapping.Category> categories = new ArrayList<>();
    public final List<KeyMapping> keys = new ArrayList<>();

    public void registerCategory(KeyMapping.Category category) { categories.add(category); }
    public void register(KeyMapping key) { keys.add(key); }
}
