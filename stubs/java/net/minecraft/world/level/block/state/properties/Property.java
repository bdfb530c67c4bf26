// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/** A named block state property with a fixed list of values; compared by identity. */
public abstract class Property<T extends Comparable<T>> {
    /**
     * Minecraft's Property defines equals over name and value type; this stub keeps identity.
     */
    private final String name;

    protected Property(String name) { this.name = name; }

    public String getName() { return name; }
    public abstract List<T> getPossibleValues();
    /** The value as written in a state, e.g. "east", "true", "7". */
    public abstract String getName(T value);
    /** Parses a written value; empty when it is not one of this property's values. */
    public Optional<T> getValue(String text) {
        return getPossibleValues().stream().filter(v -> getName(v).equals(text)).findFirst();
    }

    @Override public String toString() { return name; }
}
