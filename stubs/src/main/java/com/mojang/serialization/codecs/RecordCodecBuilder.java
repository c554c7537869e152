package com.mojang.serialization.codecs;
// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a codec that reads a JSON object field by field
// and passes the values to a constructor.

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.Codec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<JsonObject, F> reader;

    private RecordCodecBuilder(Function<JsonObject, F> reader) {
        this.reader = reader;
    }

    /** A builder reading its value with the function. */
    @SuppressWarnings("unchecked")
    public static <K, R> App<K, R> of(Function<JsonObject, R> reader) {
        return (App<K, R>) new RecordCodecBuilder<Object, R>(reader);
    }

    /** Reads the value of a builder. */
    @SuppressWarnings("unchecked")
    public static <R> R read(App<?, R> builder, JsonObject json) {
        return ((RecordCodecBuilder<?, R>) builder).reader.apply(json);
    }

    @SuppressWarnings("unchecked")
    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        App<Mu<O>, O> record = builder.apply(new Instance<>());
        // Non-object JSON throws here; DataFixerUpper's codec returns an error result.
        return json -> read(record, json.getAsJsonObject());
    }

    /** The builder's kind. */
    public static final class Mu<O> {
    }

    public static final class Instance<O> {
        /**
         * Only one or two fields group here; DataFixerUpper goes to sixteen.
         */
        public <T1> Products.P1<Mu<O>, T1> group(App<Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<Mu<O>, T1, T2> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }
    }
}
