/*
 * A Volley listener: it converts the "result" array into SecHost objects with Gson and posts them
 * as a sticky event on the default EventBus. Subscribers that register later still receive the
 * latest list.
 */
package unnamed;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltelin.LogSwitch;
import com.welvitor.homecare.entity.sechost.SecHost;
import com.welvitor.homecare.utils.eventbus.ListSecHostMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import de.greenrobot.event.EventBus;

/** The legacy HomecareRequest.listSecHost answer: the "result" host list, posted sticky as a ListSecHostMessage. */
public class ListSecHostListener implements Response.Listener<JSONObject> {
    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            // A missing or non-array "result" throws JSONException, so nothing is posted and any
            // earlier sticky list stays.
            List<SecHost> secHostList = new Gson().fromJson(jsonObject.getJSONArray("result").toString(),
                    new TypeToken<List<SecHost>>() {}.getType());
            // A sticky post replaces the earlier sticky ListSecHostMessage.
            EventBus.getDefault().postSticky(new ListSecHostMessage(secHostList));
        } catch (JSONException e) {
            // The failure is printed only while logging is on.
            if (LogSwitch.isLogOn) e.printStackTrace();
        }
    }
}
