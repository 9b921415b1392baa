/*
 * Holds the given JSONArray by reference; final stops reassignment of the field, not changes to
 * the array.
 */
package com.welvitor.homecare.utils.eventbus;

import org.json.JSONArray;

//当前包列表消息
public class CurPkgListMessage {
    public final JSONArray curPkgList;

    public CurPkgListMessage(JSONArray curPkgList) {
        this.curPkgList = curPkgList;
    }
}
