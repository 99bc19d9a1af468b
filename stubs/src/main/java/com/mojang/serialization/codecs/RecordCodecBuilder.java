// Stand-in for DataFixerUpper's RecordCodecBuilder.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * One field of a record codec: how to read it from the record ({@code getter}) and how to store it
 * ({@code codec}). {@code create(i -> i.group(fields...).apply(i, constructor))} joins fields into a
 * codec writing one JSON object. Groups of 2, 8, 9 and 14 fields are offered.
 */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static final class Instance<O> {
        private Instance() {
        }

        /**
         * DataFixerUpper's Instance offers group for every count from one to sixteen fields, while
         * this stub has only the counts 2, 8, 9 and 14.
         */
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8> P8<O, T1, T2, T3, T4, T5, T6, T7, T8> group(
                RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
                RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6,
                RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8) {
            return new P8<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9> P9<O, T1, T2, T3, T4, T5, T6, T7, T8, T9> group(
                RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
                RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6,
                RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8, RecordCodecBuilder<O, T9> f9) {
            return new P9<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14>
                P14<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> group(
                RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
                RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6,
                RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8, RecordCodecBuilder<O, T9> f9,
                RecordCodecBuilder<O, T10> f10, RecordCodecBuilder<O, T11> f11, RecordCodecBuilder<O, T12> f12,
                RecordCodecBuilder<O, T13> f13, RecordCodecBuilder<O, T14> f14) {
            return new P14<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14));
        }
    }

    /** The fields of a group, joined into a map codec once the constructor is known. */
    private abstract static class Group<O> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        Group(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        MapCodec<O> build(Function<Object[], O> constructor) {
            return new MapCodec<>() {
                @Override
                public void encode(O value, JsonObject out) {
                    fields.forEach(f -> f.write(value, out));
                }

                @Override
                public O decode(JsonObject in) {
                    Object[] values = new Object[fields.size()];
                    // Fields decode in group order, and the first one that fails throws at once;
                    // DataFixerUpper returns an error DataResult instead of throwing.
                    for (int k = 0; k < values.length; k++) values[k] = fields.get(k).codec.decode(in);
                    return constructor.apply(values);
                }
            };
        }
    }

    private void write(O value, JsonObject out) {
        codec.encode(getter.apply(value), out);
    }

    public static final class P2<O, T1, T2> extends Group<O> {
        P2(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        /**
         * The instance argument is ignored here; in DataFixerUpper it is the applicative the
         * fields are joined through.
         */
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> instance, BiFunction<T1, T2, O> f) {
            return build(v -> f.apply((T1) v[0], (T2) v[1]));
        }
    }

    public static final class P8<O, T1, T2, T3, T4, T5, T6, T7, T8> extends Group<O> {
        P8(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, O> f) {
            return build(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5],
                    (T7) v[6], (T8) v[7]));
        }
    }

    public static final class P9<O, T1, T2, T3, T4, T5, T6, T7, T8, T9> extends Group<O> {
        P9(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> instance, Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, O> f) {
            return build(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5],
                    (T7) v[6], (T8) v[7], (T9) v[8]));
        }
    }

    public static final class P14<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14>
            extends Group<O> {
        P14(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> instance,
                Function14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, O> f) {
            return build(v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5],
                    (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12],
                    (T14) v[13]));
        }
    }

    /**
     * DataFixerUpper takes these function types from com.mojang.datafixers.util, not as types
     * nested in RecordCodecBuilder.
     */
    @FunctionalInterface
    public interface Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8);
    }

    @FunctionalInterface
    public interface Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9);
    }

    @FunctionalInterface
    public interface Function14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11, T12 t12,
                T13 t13, T14 t14);
    }
}
