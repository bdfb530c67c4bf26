// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** Reads a value from JSON; a malformed value throws IllegalArgumentException. */
@FunctionalInterface
public interface Codec<A> {
    Codec<Boolean> BOOL = json -> {
        if (!(json instanceof JsonPrimitive value) || !value.isBoolean())
            throw new IllegalArgumentException("Not a boolean: " + json);
        return value.getAsBoolean();
    };

    /**
     * JSON only and throws; real codecs return DataResult.
     */
    A decode(JsonElement json);

    /** The value of one required field of a JSON object. */
    default MapCodec<A> fieldOf(String name) {
        return object -> {
            var value = object.get(name);
            if (value == null) throw new IllegalArgumentException("No key " + name + " in " + object);
            return decode(value);
        };
    }
}
