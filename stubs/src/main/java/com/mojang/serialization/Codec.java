package com.mojang.serialization;
// Stand-in for DataFixerUpper's Codec: here a codec only reads a value from JSON (enough for the loot modifier codec).

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
    /**
     * Bad values throw, not an error DataResult.
     */
    Codec<String> STRING = JsonElement::getAsString;
    Codec<Integer> INT = JsonElement::getAsInt;
    Codec<Boolean> BOOL = JsonElement::getAsBoolean;

    /** Reads a value from JSON. */
    A read(JsonElement json);

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }
}
