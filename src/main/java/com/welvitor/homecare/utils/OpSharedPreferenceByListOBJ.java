/*
 * Stores a list as one Gson JSON string under a key in a private SharedPreferences file and reads
 * it back. The editor is created once and reused by every write. getDataList needs the full
 * generic Type, for example from a Gson TypeToken, because T is not available at runtime.
 */
package com.welvitor.homecare.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：该工具类可保存集合格式的数据
 */
public class OpSharedPreferenceByListOBJ<T> {
    public final SharedPreferences sp;
    public final SharedPreferences.Editor editor;

    public OpSharedPreferenceByListOBJ(Context context, String SP_NAME) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Description 功能描述：根据key值存储对象
     */
    public void setDataList(String tag, List<T> datalist) {
        // A null or empty list is ignored, so any list stored earlier under the tag stays
        // unchanged; an empty list can never be stored.
        if (null == datalist || datalist.size() <= 0)
            return;
        Gson gson = new Gson();
        String strJson = gson.toJson(datalist);
        // Only the entry under this tag is replaced; other tags in this preference file are kept.
        editor.remove(tag);
        editor.putString(tag, strJson);
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * Description 功能描述：根据key值获取对应的对象
     */
    public List<T> getDataList(String tag, Type type) {
        List<T> datalist = new ArrayList<T>();
        String strJson = sp.getString(tag, null);
        if (null == strJson) {
            // A tag with no saved value gives a new empty list rather than null.
            return datalist;
        }
        Gson gson = new Gson();

        datalist = gson.fromJson(strJson, type);
        return datalist;
    }
}
