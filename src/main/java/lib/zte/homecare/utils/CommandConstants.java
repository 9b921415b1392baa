/*
 * Pairs command strings with values, either in a shared static map or by passing them to the
 * CylaRo object. putNDKkey and putkey skip pairs with a null or empty part, and getMap hands
 * callers a read-only view of the map.
 */
package lib.zte.homecare.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lib.zte.homecare.znative.CylaRo;

/**
 * 此类描述的是：命令字串
 */
public class CommandConstants {

	public static Map<String, String> map = new HashMap<String, String>();

	public static Map<String, String> getMap() {
		return Collections.unmodifiableMap(map);
	}

	public static String putNDKkey(String cmd, String encryptKey) {
		if (!TextUtils.isEmpty(cmd) && !TextUtils.isEmpty(encryptKey)) {
			map.put(cmd, encryptKey);
		}
		// Returns an empty string whether or not the pair was stored.
		return "";
	}

	/**
	 * Unlike putNDKkey, this passes the pair to CylaRo instead of the local map.
	 */
	public static void putkey(String cmd, String encryptKey) {
		if (!TextUtils.isEmpty(cmd) && !TextUtils.isEmpty(encryptKey)) {
            CylaRo.getInstence().setStringMap(cmd, encryptKey);
        }
    }

    public static void putkeys(ArrayList<String> keys) {
        // Keys come from list positions, so a two-item list stores cmd0 and cmd1; a later call
        // overwrites entries at the same positions.
        for (int i = 0; i < keys.size(); i++) {
            map.put("cmd" + Integer.toString(i), keys.get(i));
        }
    }
}
