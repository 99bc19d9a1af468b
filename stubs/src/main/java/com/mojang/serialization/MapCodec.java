// Stand-in for DataFixerUpper's MapCodec.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

/** Reads and writes a value as entries of an enclosing JSON object. */
public abstract class MapCodec<A> {
    public abstract void encode(A value, JsonObject out);

    public abstract A decode(JsonObject in);

    /** Makes this a field of a record built with {@link RecordCodecBuilder}. */
    public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** A codec writing the value as a JSON object of its own. */
    public final Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public JsonElement encodeJson(A value) {
                JsonObject out = new JsonObject();
                self.encode(value, out);
                return out;
            }

            @Override
            public A decodeJson(JsonElement json) {
                if (json == null || !json.isJsonObject()) throw new JsonParseException("Not an object: " + json);
                return self.decode(json.getAsJsonObject());
            }
        };
    }
}
