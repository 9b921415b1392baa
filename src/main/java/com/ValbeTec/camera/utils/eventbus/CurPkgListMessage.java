/*
 * Wraps a JSONArray reference in a final field; the array is stored as given, not copied.
 */
package com.ValbeTec.camera.utils.eventbus;

import org.json.JSONArray;

public class CurPkgListMessage {

    public final JSONArray curPkgList;

    public CurPkgListMessage(JSONArray curPkgList) {
        this.curPkgList = curPkgList;
    }
}
