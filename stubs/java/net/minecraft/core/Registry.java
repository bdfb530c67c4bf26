// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Values by id and ids by value, in registration order. */
public final class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /**
     * Accepts registrations at any time; Minecraft's built-in registries freeze after startup.
     */
    public T register(Identifier id, T value) {
        if (byId.containsKey(id) || byValue.containsKey(value))
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.identifier());
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /** The value's id, or null when it is not registered. */
    public Identifier getKey(T value) { BuiltInRegistries.bootstrap(); return byValue.get(value); }
    /** The value registered under id, or null. */
    public T getValue(Identifier id) { BuiltInRegistries.bootstrap(); return byId.get(id); }
    public boolean containsKey(Identifier id) { BuiltInRegistries.bootstrap(); return byId.containsKey(id); }
    @Override public Iterator<T> iterator() {
        BuiltInRegistries.bootstrap();
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }
}
