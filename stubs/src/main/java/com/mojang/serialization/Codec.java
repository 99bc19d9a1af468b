// Stand-in for DataFixerUpper's Codec.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/** Converts values to and from a Gson tree; bad input throws {@link JsonParseException}. */
public interface Codec<A> {
    /**
     * Unlike DataFixerUpper's Codec, which encodes and parses through a DynamicOps and reports
     * failure in a DataResult, this stub works on Gson trees directly and throws
     * JsonParseException on bad input.
     */
    JsonElement encodeJson(A value);

    A decodeJson(JsonElement json);

    Codec<Boolean> BOOL = of(JsonPrimitive::new, j -> primitive(j, JsonPrimitive::isBoolean, "boolean").getAsBoolean());
    Codec<Integer> INT = of(JsonPrimitive::new, j -> primitive(j, JsonPrimitive::isNumber, "number").getAsInt());
    Codec<Long> LONG = of(JsonPrimitive::new, j -> primitive(j, JsonPrimitive::isNumber, "number").getAsLong());
    Codec<Float> FLOAT = of(JsonPrimitive::new, j -> primitive(j, JsonPrimitive::isNumber, "number").getAsFloat());
    Codec<String> STRING = of(JsonPrimitive::new, j -> primitive(j, JsonPrimitive::isString, "string").getAsString());

    /** A JSON array; decodes to an unmodifiable list. */
    default Codec<List<A>> listOf() {
        return of(list -> {
            JsonArray out = new JsonArray();
            list.forEach(a -> out.add(encodeJson(a)));
            return out;
        }, j -> {
            if (!j.isJsonArray()) throw new JsonParseException("Not an array: " + j);
            List<A> out = new ArrayList<>();
            j.getAsJsonArray().forEach(e -> out.add(decodeJson(e)));
            return Collections.unmodifiableList(out);
        });
    }

    /** A JSON object; keys must encode to JSON primitives. Decodes to an unmodifiable map in file order. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            JsonObject out = new JsonObject();
            map.forEach((k, v) -> out.add(keys.encodeJson(k).getAsString(), values.encodeJson(v)));
            return out;
        }, j -> {
            if (!j.isJsonObject()) throw new JsonParseException("Not an object: " + j);
            Map<K, V> out = new LinkedHashMap<>();
            j.getAsJsonObject().entrySet().forEach(e ->
                    out.put(keys.decodeJson(new JsonPrimitive(e.getKey())), values.decodeJson(e.getValue())));
            return Collections.unmodifiableMap(out);
        });
    }

    /** A required object field. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>() {
            @Override
            public void encode(A value, JsonObject out) {
                if (value == null) throw new IllegalArgumentException("Field '" + name + "' is null");
                out.add(name, encodeJson(value));
            }

            @Override
            public A decode(JsonObject in) {
                JsonElement e = in.get(name);
                if (e == null || e.isJsonNull()) throw new JsonParseException("Missing field '" + name + "'");
                return decodeJson(e);
            }
        };
    }

    /** An object field that reads as {@code fallback} when absent; a null value is not written. */
    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        return new MapCodec<>() {
            @Override
            public void encode(A value, JsonObject out) {
                // This writes the value even when it equals the fallback; DataFixerUpper's
                // optionalFieldOf leaves out a value that equals its default.
                if (value != null) out.add(name, encodeJson(value));
            }

            @Override
            public A decode(JsonObject in) {
                JsonElement e = in.get(name);
                return e == null || e.isJsonNull() ? fallback : decodeJson(e);
            }
        };
    }

    private static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override
            public JsonElement encodeJson(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decodeJson(JsonElement json) {
                return decoder.apply(json == null ? JsonNull.INSTANCE : json);
            }
        };
    }

    private static JsonPrimitive primitive(JsonElement j, Predicate<JsonPrimitive> kind, String what) {
        if (!j.isJsonPrimitive() || !kind.test(j.getAsJsonPrimitive()))
            throw new JsonParseException("Not a " + what + ": " + j);
        return j.getAsJsonPrimitive();
    }
}
