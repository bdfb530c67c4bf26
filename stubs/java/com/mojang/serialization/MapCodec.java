// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.function.Function;

/** Reads a value from the fields of a JSON object (other fields are ignored). */
@FunctionalInterface
public interface MapCodec<A> {
    A decode(JsonObject object);

    default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        // Drops from, which encoding uses.
        return object -> to.apply(decode(object));
    }
}
