package com.talletia.smartrouter.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talletia.smartrouter.entity.RouterToolBoxItem;

import java.util.ArrayList;

public class SaveListBySharedPre {
	public final SharedPreferences mPreference;
	public final SharedPreferences.Editor mEditor;

	public SaveListBySharedPre(Context context, String name) {
		mPreference = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		mEditor = mPreference.edit();
	}

	// 读取数据
	public ArrayList<RouterToolBoxItem> getDataList(String tag) {
		// If nothing is stored under the tag, an empty list is returned.
		ArrayList<RouterToolBoxItem> datalist = new ArrayList<RouterToolBoxItem>();
		String strJson = mPreference.getString(tag, null);
		if (null != strJson) {
			Gson gson = new Gson();
			datalist = gson.fromJson(strJson,
					new TypeToken<ArrayList<RouterToolBoxItem>>(){}.getType());
		}
		return datalist;
	}

	// 保存数据
	public void setDataList(String tag, ArrayList<RouterToolBoxItem> datalist) {
		// A null list is ignored; an empty list is stored, so removed items stay removed.
		if (null == datalist)
			return;
		Gson gson = new Gson();
		// 转换成json数据，再保存
		String strJson = gson.toJson(datalist);
		// Only the entry under this tag is replaced; other tags in this preferences file are kept.
		mEditor.remove(tag);
		mEditor.putString(tag, strJson);
		// commit writes synchronously.
		mEditor.commit();
	}

}
