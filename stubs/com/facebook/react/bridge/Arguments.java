// Stand-in for React Native 0.45 (com.facebook.react.bridge.Arguments): factories for the maps and
// arrays passed over the bridge.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.List;

/**
 * Builds bridge maps and arrays. fromBundle copies a Bundle recursively, storing Integers as ints
 * and other Numbers as doubles. List items become doubles, booleans, maps or their toString text,
 * and any other value type throws IllegalArgumentException.
 */
public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** Copies a Bundle (Strings, numbers, booleans, nested Bundles and lists) into a map. */
    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = createMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Bundle) {
                map.putMap(key, fromBundle((Bundle) value));
            } else if (value instanceof List) {
                WritableArray array = createArray();
                for (Object item : (List<?>) value) {
                    if (item == null) {
                        array.pushNull();
                    } else if (item instanceof Number) {
                        array.pushDouble(((Number) item).doubleValue());
                    } else if (item instanceof Boolean) {
                        array.pushBoolean((Boolean) item);
                    } else if (item instanceof Bundle) {
                        array.pushMap(fromBundle((Bundle) item));
                    } else {
                        array.pushString(item.toString());
                    }
                }
                map.putArray(key, array);
            } else {
                throw new IllegalArgumentException("Could not convert " + value.getClass());
            }
        }
        return map;
    }
}
