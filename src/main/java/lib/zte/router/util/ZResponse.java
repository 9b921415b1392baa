package lib.zte.router.util;

import com.peltelin.LogSwitch;

import org.json.JSONObject;

/**
 * A router JSON-RPC reply: {"id": .., "result": ..} on success or {"id": .., "error": {..}}.
 * (The cloud requests use lib.zte.homecare.volley.ZResponse, a different thing: options and
 * listener of one HTTP call.)
 */
public class ZResponse {
    public boolean result;
    public ZError error;

    public ZResponse(boolean resultOK, ZError error) {
        this.result = resultOK;
        this.error = error;
    }

    /** True when the reply has a "result" and no "error". */
    public static boolean parseResult(JSONObject response) {
        return response != null && response.has("result") && !response.has("error");
    }

    /** Null for a null reply; otherwise result flag and parsed error (null on success). */
    public static ZResponse parseResponse(JSONObject response) {
        if (response == null) {
            return null;
        }
        try {
            boolean ok = parseResult(response);
            ZError error = ok ? null : ZError.parseError(response.optJSONObject("error"));
            return new ZResponse(ok, error);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
            return null;
        }
    }

    public boolean getResult() {
        return result;
    }

    public ZError getError() {
        return error;
    }
}
