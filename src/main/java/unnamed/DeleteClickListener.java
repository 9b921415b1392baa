package unnamed;

import android.preference.Preference;

import com.welvitor.homecare.utils.SensorUtils;

import com.welvitor.homecare.fragment.SecHostSensorFragment;

/**
 * A sensor's delete row: deletes the sensor (its serial is the second part of the row's key,
 * type_sn_delete_type) through the host; the fragment hears the outcome as SensorUtils'
 * StateListener.
 */
public class DeleteClickListener implements Preference.OnPreferenceClickListener {
    public final SecHostSensorFragment fragment;

    public DeleteClickListener(SecHostSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String sn = preference.getKey().split("_")[1];
        new SensorUtils(null, sn, SecHostSensorFragment.getHost(fragment).getLocalip(), SensorUtils.DELETE, fragment);
        return true;
    }
}
