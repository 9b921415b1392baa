package unnamed;

import android.preference.ListPreference;
import android.preference.Preference;

import com.welvitor.homecare.fragment.SecHostSensorFragment;
import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;

import org.json.JSONObject;

/**
 * A sensor's name or work mode row: shows the new value (a list its entry) and sets it on the host
 * through the cloud. The row's key is type_sn_param_valtype (the fragment's buildPreferenceKey).
 */
public class NameChangeListener implements Preference.OnPreferenceChangeListener {
    public final SecHostSensorFragment fragment;

    public NameChangeListener(SecHostSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            preference.setSummary(list.getEntries()[list.findIndexOfValue(String.valueOf(newValue))]);
        } else {
            preference.setSummary(String.valueOf(newValue));
        }
        String[] key = preference.getKey().split("_");
        send(fragment, key[0], key[1], key[2], String.valueOf(newValue), key[3]);
        return true;
    }

    /** Sets one host (sn null) or sensor parameter through the cloud; the row already shows it. */
    static void send(SecHostSensorFragment fragment, String devtype, String sn, String key, String value, String valtype) {
        HomecareRequest.setSecParam(devtype, SecHostSensorFragment.getHost(fragment).getOid(), sn, key, value, valtype,
                new ResponseHandler("/api/sechost/set-dev-param", fragment.getActivity(), new ResponseHandler.ResponseListener() {
                    @Override
                    public void onSuccess(String url, JSONObject response) {
                    }

                    @Override
                    public void onError(String url) {
                    }
                }));
    }
}
