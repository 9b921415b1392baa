package unnamed;

import android.preference.Preference;

import com.welvitor.homecare.fragment.SecHostSensorFragment;

/** A renamed host or sensor shows its new name at once. */
public class NameChangeListener implements Preference.OnPreferenceChangeListener {
    public final SecHostSensorFragment fragment;

    public NameChangeListener(SecHostSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(String.valueOf(newValue));
        return true;
    }
}
