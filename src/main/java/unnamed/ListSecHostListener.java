package unnamed;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvitor.homecare.entity.sechost.SecHost;
import com.welvitor.homecare.utils.eventbus.ListSecHostMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import de.greenrobot.event.EventBus;

/** The host list of /api/sechost/list-sechost ("result") goes out as a sticky ListSecHostMessage. */
public class ListSecHostListener implements Response.Listener<JSONObject> {
    @Override
    public void onResponse(JSONObject response) {
        try {
            List<SecHost> secHostList = new Gson().fromJson(response.getJSONArray("result").toString(),
                    new TypeToken<List<SecHost>>() {
                    }.getType());
            EventBus.getDefault().postSticky(new ListSecHostMessage(secHostList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
