package unnamed;

import android.preference.ListPreference;
import android.preference.Preference;

import com.welvitor.homecare.fragment.SecHostSensorFragment;

/** A changed host setting is kept and shown as the row's summary (a list shows its entry). */
public class ValueChangeListener implements Preference.OnPreferenceChangeListener {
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
        return true;
    }
}
