// Stand-in for React Native 0.45 (com.facebook.react.bridge.JavaOnlyMap): a WritableMap backed by
// a plain Java map, so no native library is needed.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps entries in a LinkedHashMap, so keys iterate in insertion order, and keySetIterator walks a
 * copy of the keys taken when it is made. getBoolean, getDouble, getInt and getType throw
 * NoSuchKeyException for a missing key, and the first three throw NullPointerException for a null
 * value; getString, getArray and getMap return null in both cases. merge copies by type, turning
 * every number into a Double. toHashMap converts nested JavaOnlyMaps and JavaOnlyArrays into plain
 * collections.
 */
public class JavaOnlyMap implements WritableMap {

    private final Map<String, Object> backingMap = new LinkedHashMap<>();

    /** Builds a map from alternating keys and values, e.g. of("a", 1, "b", "x"). */
    public static JavaOnlyMap of(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Keys and values must come in pairs");
        }
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            ReadableType.of(value);
            map.backingMap.put((String) keysAndValues[i], value);
        }
        return map;
    }

    public JavaOnlyMap() {
    }

    private Object require(String name) {
        if (!backingMap.containsKey(name)) {
            throw new NoSuchKeyException(name);
        }
        Object value = backingMap.get(name);
        if (value == null) {
            throw new NullPointerException("Value for " + name + " is null");
        }
        return value;
    }

    @Override
    public boolean hasKey(String name) {
        return backingMap.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return backingMap.get(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) require(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) require(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) require(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) backingMap.get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) backingMap.get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) backingMap.get(name);
    }

    @Override
    public ReadableType getType(String name) {
        if (!backingMap.containsKey(name)) {
            throw new NoSuchKeyException(name);
        }
        return ReadableType.of(backingMap.get(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = new ArrayList<>(backingMap.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public void putNull(String key) {
        backingMap.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        backingMap.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        backingMap.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        backingMap.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        backingMap.put(key, value);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        backingMap.put(key, value);
    }

    @Override
    public void putMap(String key, WritableMap value) {
        backingMap.put(key, value);
    }

    @Override
    public void merge(ReadableMap source) {
        ReadableMapKeySetIterator it = source.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            switch (source.getType(key)) {
                case Null:
                    backingMap.put(key, null);
                    break;
                case Boolean:
                    backingMap.put(key, source.getBoolean(key));
                    break;
                case Number:
                    backingMap.put(key, source.getDouble(key));
                    break;
                case String:
                    backingMap.put(key, source.getString(key));
                    break;
                case Map:
                    backingMap.put(key, source.getMap(key));
                    break;
                case Array:
                    backingMap.put(key, source.getArray(key));
                    break;
            }
        }
    }

    /** A copy in plain Java types: nested maps become HashMaps and arrays ArrayLists. */
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> e : backingMap.entrySet()) {
            result.put(e.getKey(), JavaOnlyArray.toPlain(e.getValue()));
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JavaOnlyMap && backingMap.equals(((JavaOnlyMap) o).backingMap);
    }

    @Override
    public int hashCode() {
        return backingMap.hashCode();
    }

    @Override
    public String toString() {
        return backingMap.toString();
    }
}
