/*
 * Launches the system Wi-Fi settings screen through the fragment that owns the preference, with no
 * extras.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;

import com.welvitor.homecare.fragment.SecHostSensorFragment;

/** The host's network row opens the phone's Wi-Fi settings. */
public class NetworkClickListener implements Preference.OnPreferenceClickListener {
    public final SecHostSensorFragment fragment;

    public NetworkClickListener(SecHostSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        // Returning true marks the click handled, so the preference does nothing further on its
        // own.
        return true;
    }
}
