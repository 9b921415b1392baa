package unnamed;

import android.preference.ListPreference;
import android.preference.Preference;

import com.welvitor.homecare.fragment.SecHostSensorFragment;

/**
 * A changed host setting is kept, shown as the row's summary (a list shows its entry) and set on
 * the host through the cloud (key sec_host_param_name; a list's value is an int).
 */
public class ValueChangeListener implements Preference.OnPreferenceChangeListener {
    static final String HOST_PARAM = "sec_host_param_";
    public final SecHostSensorFragment fragment;

    public ValueChangeListener(SecHostSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            int index = list.findIndexOfValue(String.valueOf(newValue));
            preference.setSummary(index >= 0 ? list.getEntries()[index] : String.valueOf(newValue));
        } else {
            preference.setSummary(String.valueOf(newValue));
        }
        NameChangeListener.send(fragment, SecHostSensorFragment.getHost(fragment).getType(), null,
                preference.getKey().substring(HOST_PARAM.length()), String.valueOf(newValue),
                preference instanceof ListPreference ? "int" : "string");
        return true;
    }
}
