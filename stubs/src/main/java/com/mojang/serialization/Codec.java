// Stand-in for DataFixerUpper serialization: Codec, encodes a value to any DynamicOps format and parses it back; not the real library.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<String> STRING = new Codecs.Primitive<>('S');
    Codec<Integer> INT = new Codecs.Primitive<>('I');
    Codec<Long> LONG = new Codecs.Primitive<>('J');
    Codec<Float> FLOAT = new Codecs.Primitive<>('F');
    Codec<Double> DOUBLE = new Codecs.Primitive<>('D');
    Codec<Boolean> BOOL = new Codecs.Primitive<>('Z');

    static <E> Codec<List<E>> list(Codec<E> elementCodec) { return new Codecs.ListCodec<>(elementCodec); }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codecs.MapOf<>(keyCodec, valueCodec);
    }

    default Codec<List<A>> listOf() { return list(this); }

    /** A required field of a record. */
    default MapCodec<A> fieldOf(String name) { return new Codecs.Field<>(this, name, false, null); }

    /** A field that decodes to defaultValue when missing, and is not written when equal to it. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new Codecs.Field<>(this, name, true, defaultValue);
    }

    /** The same format, seen as another type through two plain functions. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<S>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) { return self.encodeStart(ops, from.apply(input)); }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) { return self.parse(ops, input).map(to); }
        };
    }

    /** Decodes to value instead of failing. */
    default Codec<A> orElse(A value) {
        Codec<A> self = this;
        return new Codec<A>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return self.encodeStart(ops, input); }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                DataResult<A> r = self.parse(ops, input);
                return r.isSuccess() ? r : DataResult.success(value);
            }
        };
    }
}
