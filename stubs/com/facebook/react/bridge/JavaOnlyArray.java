// Stand-in for React Native 0.45 (com.facebook.react.bridge.JavaOnlyArray): a WritableArray
// backed by a plain Java list, so no native library is needed.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps values in an ArrayList in push order. getBoolean, getDouble and getInt throw
 * NullPointerException on a null slot, while getString, getArray and getMap return null for it.
 * Equality compares the backing lists, so an array holding pushInt(1) differs from one holding
 * pushDouble(1.0), even though getDouble reads 1.0 from both.
 */
public class JavaOnlyArray implements WritableArray {

    private final List<Object> backingList = new ArrayList<>();

    /** Builds an array from the given values (Boolean, Number, String, maps, arrays or null). */
    public static JavaOnlyArray of(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray();
        for (Object value : values) {
            ReadableType.of(value);
            array.backingList.add(value);
        }
        return array;
    }

    public JavaOnlyArray() {
    }

    private Object require(int index) {
        Object value = backingList.get(index);
        if (value == null) {
            throw new NullPointerException("Value at " + index + " is null");
        }
        return value;
    }

    @Override
    public int size() {
        return backingList.size();
    }

    @Override
    public boolean isNull(int index) {
        return backingList.get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) require(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) require(index)).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return ((Number) require(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) backingList.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) backingList.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) backingList.get(index);
    }

    @Override
    public ReadableType getType(int index) {
        return ReadableType.of(backingList.get(index));
    }

    @Override
    public void pushNull() {
        backingList.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        backingList.add(value);
    }

    @Override
    public void pushDouble(double value) {
        backingList.add(value);
    }

    @Override
    public void pushInt(int value) {
        backingList.add(value);
    }

    @Override
    public void pushString(String value) {
        backingList.add(value);
    }

    @Override
    public void pushArray(WritableArray array) {
        backingList.add(array);
    }

    @Override
    public void pushMap(WritableMap map) {
        backingList.add(map);
    }

    /** A copy in plain Java types: nested maps become HashMaps and arrays ArrayLists. */
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> result = new ArrayList<>();
        for (Object value : backingList) {
            result.add(toPlain(value));
        }
        return result;
    }

    static Object toPlain(Object value) {
        if (value instanceof JavaOnlyMap) {
            return ((JavaOnlyMap) value).toHashMap();
        }
        if (value instanceof JavaOnlyArray) {
            return ((JavaOnlyArray) value).toArrayList();
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JavaOnlyArray && backingList.equals(((JavaOnlyArray) o).backingList);
    }

    @Override
    public int hashCode() {
        return backingList.hashCode();
    }

    @Override
    public String toString() {
        return backingList.toString();
    }
}
