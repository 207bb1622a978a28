// Stand-in for DataFixerUpper serialization: the codec implementations behind Codec's primitives, lists, maps and fields; not the real library.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

final class Codecs {
    private Codecs() { }

    /** One primitive, by its JVM type letter: S(tring), I(nt), J (long), F(loat), D(ouble), Z (boolean). */
    static final class Primitive<A> implements Codec<A> {
        private final char kind;

        Primitive(char kind) { this.kind = kind; }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A v) {
            // A null value gives an error result in this stub, while the library's primitive
            // codecs make no such check and pass the value straight to the ops.
            if (v == null) return DataResult.error(() -> "Cannot encode null");
            switch (kind) {
                case 'S': return DataResult.success(ops.createString((String) v));
                case 'I': return DataResult.success(ops.createInt((Integer) v));
                case 'J': return DataResult.success(ops.createLong((Long) v));
                case 'F': return DataResult.success(ops.createFloat((Float) v));
                case 'D': return DataResult.success(ops.createDouble((Double) v));
                default: return DataResult.success(ops.createBoolean((Boolean) v));
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<A> parse(DynamicOps<T> ops, T in) {
            DataResult<?> r;
            switch (kind) {
                case 'S': r = ops.getStringValue(in); break;
                case 'I': r = ops.getNumberValue(in).map(Number::intValue); break;
                case 'J': r = ops.getNumberValue(in).map(Number::longValue); break;
                case 'F': r = ops.getNumberValue(in).map(Number::floatValue); break;
                case 'D': r = ops.getNumberValue(in).map(Number::doubleValue); break;
                default: r = ops.getBooleanValue(in);
            }
            return (DataResult<A>) r;
        }

        @Override
        public String toString() { return "Codec[" + kind + "]"; }
    }

    static final class ListCodec<E> implements Codec<List<E>> {
        private final Codec<E> element;

        ListCodec(Codec<E> element) { this.element = element; }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<E> input) {
            List<T> out = new ArrayList<>();
            List<String> errors = new ArrayList<>();
            for (E e : input) {
                DataResult<T> r = element.encodeStart(ops, e);
                r.error().ifPresent(err -> errors.add(err.message()));
                r.resultOrPartial().ifPresent(out::add);
            }
            T list = ops.createList(out);
            return errors.isEmpty() ? DataResult.success(list) : DataResult.error(() -> String.join("; ", errors), list);
        }

        @Override
        public <T> DataResult<List<E>> parse(DynamicOps<T> ops, T input) {
            return ops.getList(input).flatMap(items -> {
                List<E> out = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                for (T item : items) {
                    DataResult<E> r = element.parse(ops, item);
                    r.error().ifPresent(err -> errors.add(err.message()));
                    r.resultOrPartial().ifPresent(out::add);
                }
                List<E> list = Collections.unmodifiableList(out);
                return errors.isEmpty() ? DataResult.success(list) : DataResult.error(() -> String.join("; ", errors), list);
            });
        }
    }

    static final class MapOf<K, V> implements Codec<Map<K, V>> {
        private final Codec<K> keys;
        private final Codec<V> values;

        MapOf(Codec<K> keys, Codec<V> values) {
            this.keys = keys;
            this.values = values;
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
            Map<String, T> out = new LinkedHashMap<>();
            List<String> errors = new ArrayList<>();
            for (Map.Entry<K, V> e : input.entrySet()) {
                DataResult<String> k = keys.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                DataResult<T> v = values.encodeStart(ops, e.getValue());
                if (k.isSuccess() && v.isSuccess()) out.put(k.result().get(), v.result().get());
                else errors.add("Cannot encode entry " + e.getKey() + "=" + e.getValue());
            }
            T map = ops.createMap(out);
            return errors.isEmpty() ? DataResult.success(map) : DataResult.error(() -> String.join("; ", errors), map);
        }

        @Override
        public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(entries -> {
                Map<K, V> out = new LinkedHashMap<>();
                List<String> errors = new ArrayList<>();
                for (Map.Entry<String, T> e : entries.entrySet()) {
                    DataResult<K> k = keys.parse(ops, ops.createString(e.getKey()));
                    DataResult<V> v = values.parse(ops, e.getValue());
                    if (k.isSuccess() && v.isSuccess()) out.put(k.result().get(), v.result().get());
                    else errors.add("Cannot decode entry " + e.getKey() + ": "
                            + k.error().map(DataResult.Error::message).orElse("")
                            + v.error().map(DataResult.Error::message).orElse(""));
                }
                Map<K, V> map = Collections.unmodifiableMap(out);
                return errors.isEmpty() ? DataResult.success(map) : DataResult.error(() -> String.join("; ", errors), map);
            });
        }
    }

    static final class Field<A> extends MapCodec<A> {
        private final Codec<A> codec;
        private final String name;
        private final boolean optional;
        private final A defaultValue;

        Field(Codec<A> codec, String name, boolean optional, A defaultValue) {
            this.codec = codec;
            this.name = name;
            this.optional = optional;
            this.defaultValue = defaultValue;
        }

        @Override
        public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
            T value = input.get(name);
            if (value == null) {
                return optional ? DataResult.success(defaultValue)
                        : DataResult.error(() -> "No key " + name + " in " + input.keySet());
            }
            DataResult<A> r = codec.parse(ops, value);
            if (r.isSuccess()) return r;
            String msg = name + ": " + r.error().get().message();
            Optional<A> partial = r.resultOrPartial();
            return partial.isPresent() ? DataResult.error(() -> msg, partial.get()) : DataResult.error(() -> msg);
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
            if (optional && Objects.equals(input, defaultValue)) return DataResult.success(out);
            DataResult<T> r = codec.encodeStart(ops, input);
            r.resultOrPartial().ifPresent(t -> out.put(name, t));
            if (r.isSuccess()) return DataResult.success(out);
            String msg = name + ": " + r.error().get().message();
            return DataResult.error(() -> msg, out);
        }
    }
}
