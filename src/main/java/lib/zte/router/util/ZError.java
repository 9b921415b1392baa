package lib.zte.router.util;

import com.peltelin.LogSwitch;

import org.json.JSONObject;

/**
 * The "error" object of a router reply: {"code": "-32002", "message": "...", "data": {...}}.
 * data maps a failing step or method name to the router's error id for it.
 */
public class ZError {
    public String code;
    public String message;
    public JSONObject data;

    public ZError(String code, String message, JSONObject data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /** Null for a null object. */
    public static ZError parseError(JSONObject error) {
        if (error == null) {
            return null;
        }
        try {
            return new ZError(error.optString("code", ""), error.optString("message", ""), error.optJSONObject("data"));
        } catch (Exception e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The error id the router gave for name, or "" when it gave none. */
    public String getErrorId(String name) {
        if (data == null || name == null) {
            return "";
        }
        return data.optString(name, "");
    }
}
