package unnamed;

import android.preference.Preference;

import com.welvitor.homecare.fragment.SecHostSensorFragment;

/** A switch row toggles itself and keeps its state in the host's preference file. */
public class SwitchClickListener implements Preference.OnPreferenceClickListener {
    public final SecHostSensorFragment fragment;

    public SwitchClickListener(SecHostSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
