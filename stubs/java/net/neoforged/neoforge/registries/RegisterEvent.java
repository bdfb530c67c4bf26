// Stand-in for NeoForge (stubs/): written from the mod's calls only, not from the real source.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

/** Fired once per registry; the stand-in has the item registry only. */
public class RegisterEvent extends Event {
    private final ResourceKey<?> registry;

    public RegisterEvent(ResourceKey<?> registry) { this.registry = registry; }
    public ResourceKey<?> getRegistryKey() { return registry; }

    public <T> void register(ResourceKey<?> registry, Identifier id, Supplier<T> value) {
        if (!registry.equals(this.registry)) return;
        if (registry.equals(Registries.ITEM)) BuiltInRegistries.ITEM.register(id, (Item) value.get());
    }
}
