package unnamed;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.welvitor.homecare.fragment.SecHostSensorFragment;

/**
 * A switch row (already toggled by its click) sets its state, 1 or 0, on the host: a host row's key
 * is sec_host_param_name, a sensor row's type_sn_param_valtype.
 */
public class SwitchClickListener implements Preference.OnPreferenceClickListener {
    public final SecHostSensorFragment fragment;

    public SwitchClickListener(SecHostSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String value = ((CheckBoxPreference) preference).isChecked() ? "1" : "0";
        String key = preference.getKey();
        if (key.startsWith(ValueChangeListener.HOST_PARAM)) {
            NameChangeListener.send(fragment, SecHostSensorFragment.getHost(fragment).getType(), null,
                    key.substring(ValueChangeListener.HOST_PARAM.length()), value, "int");
        } else {
            String[] k = key.split("_");
            NameChangeListener.send(fragment, k[0], k[1], k[2], value, k[3]);
        }
        return true;
    }
}
