package com.mojang.serialization;
// Stand-in for DataFixerUpper's MapCodec: a named field of a JSON object read with a codec.

import com.google.gson.JsonObject;
import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;

    public MapCodec(String name, Codec<A> codec) {
        this.name = name;
        this.codec = codec;
    }

    /** Reads the field from the object; a missing field is an error. */
    public A read(JsonObject json) {
        if (!json.has(name)) {
            throw new IllegalArgumentException("No key " + name + " in " + json);
        }
        return codec.read(json.get(name));
    }

    /**
     * The getter is ignored, while DataFixerUpper keeps it to encode the field.
     */
    public <O> App<RecordCodecBuilder.Mu<O>, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(this::read);
    }
}
