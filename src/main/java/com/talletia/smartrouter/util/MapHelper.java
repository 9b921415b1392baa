/*
 * Reads one value by key from a map, or from the map at a given position in a list, and returns it
 * as the default value's type. Both methods follow the same steps. An empty key, a null map or a
 * missing value yields defaultValue. A String is parsed when the default is an Integer or Boolean,
 * and anything else is cast unchanged.
 */
package com.talletia.smartrouter.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * 从Map对象中根据key获取对应的value(value一定为基本数据类型)
 * 
 */
public class MapHelper {

    // 数据为基本类型（String、Integer、Boolean），默认值类型与基本数据类型一致
    @SuppressWarnings("unchecked")
    public static <T> T getListMapValue(List<Map<String, Object>> listMap, int position,
            String key, T defaultValue) {
        T resultValue = defaultValue;
        if ((!TextUtils.isEmpty(key)) && (listMap != null)) {
            // position must be a valid index into listMap; a null map stored at that index gives
            // the default.
            Map<String, Object> map = listMap.get(position);
            if (map != null) {
                Object valueObject = map.get(key);
                if (valueObject != null) {
                    if (valueObject instanceof String) {
                        if (defaultValue instanceof Integer) {
                            // A non-numeric string such as "12a" throws NumberFormatException here
                            // instead of falling back to the default.
                            valueObject = Integer.valueOf((String) valueObject);
                        } else if (defaultValue instanceof Boolean) {
                            // Only "true", in any letter case, parses to true; "yes" or "1" gives
                            // false.
                            valueObject = Boolean.valueOf((String) valueObject);
                        }
                    }
                    // The cast is unchecked, so a mismatch such as a Long read with an Integer
                    // default fails with ClassCastException at the caller.
                    resultValue = (T) valueObject;
                }
            }
        }
        return resultValue;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getMapValue(Map<String, Object> map, String key, T defaultValue) {
        T resultValue = defaultValue;
        if ((!TextUtils.isEmpty(key)) && (map != null)) {
            Object valueObject = map.get(key);
            if (valueObject != null) {
                if (valueObject instanceof String) {
                    if (defaultValue instanceof Integer) {
                        valueObject = Integer.valueOf((String) valueObject);
                    } else if (defaultValue instanceof Boolean) {
                        valueObject = Boolean.valueOf((String) valueObject);
                    }
                }
                resultValue = (T) valueObject;
            }
        }
        return resultValue;
    }
}
