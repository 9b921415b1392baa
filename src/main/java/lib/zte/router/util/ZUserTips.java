/*
 * Pairs a tip id with its message text, looked up by code in a shared static map that is
 * initialized lazily on the first lookup.
 */
package lib.zte.router.util;

import java.util.HashMap;
import java.util.Map;

/**
 * @Objective: 用户提示类，id为提示id，tips给用户的提示信息
 */
public class ZUserTips {
	public static final int SerialUID = 239544737;
	public int id = 0;
	public String tips = null;

	public static Map<Integer, String> tipsMap = new HashMap<Integer, String>();
	public static boolean tipsLoaded = false;

	public ZUserTips(String _tips) {
		this.tips = _tips;
	}

    /**
     * Only sets the loaded flag; entries must be put into tipsMap for getTips(code) to return
     * anything but an empty string.
     */
    public static void initTips() {
		// Always put local error code & tips here
		tipsLoaded = true;
	}

	public int ID() {
		return id;
	}

	public String getTips() {
		return tips;
	}

	public static String getTips(int code) {
		if (!tipsLoaded)
			initTips();

		String tips = tipsMap.get(code);
		if (tips == null)
			tips = "";
		return tips;
	}

	public ZUserTips(int _id) {
		this.id = _id;
		this.tips = getTips(_id);
	}

}
