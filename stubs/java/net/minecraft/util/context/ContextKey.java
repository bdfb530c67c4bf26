// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

/** A typed key for values kept in a context map; keys compare by identity. */
public final class ContextKey<T> {
    private final Identifier name;

    public ContextKey(Identifier name) { this.name = name; }

    @Override public String toString() { return "<" + name + ">"; }
}
