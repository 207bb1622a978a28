// Stand-in for DataFixerUpper serialization: the operations a codec needs over one data format (e.g. NBT); not the real library.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createString(String value);
    T createInt(int value);
    T createLong(long value);
    T createFloat(float value);
    T createDouble(double value);
    T createBoolean(boolean value);
    /** A list of already encoded values. */
    T createList(List<T> values);
    /** A map of string keys to already encoded values, in the given order. */
    T createMap(Map<String, T> entries);

    DataResult<String> getStringValue(T input);
    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }

    DataResult<List<T>> getList(T input);
    DataResult<Map<String, T>> getMap(T input);
}
