/*
 * Shows one security host and its sensors as a preference screen, using the SecHost passed in the
 * activity's "sechost" extra. onCreate loads the static entries from R.xml.sec_host, then adds a
 * category per non-empty sensor type and finally an "add sensor" entry; onEvent clears the screen
 * and rebuilds it in the same order when a ListSecHostMessage carries a host with the same oid.
 * Sensor and setting entries open SecHostSensorActivity, the add entry opens AddSensor. The
 * SensorUtils.StateListener callbacks show result toasts, stop the progress indicator and, after a
 * success, ask HomecareRequest for a fresh host list.
 */
package com.welvitor.homecare.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.AddSensor;
import com.welvitor.homecare.activity.SecHostSensorActivity;
import com.welvitor.homecare.entity.sechost.DoorlockSensor;
import lib.zte.homecare.entity.sechost.GasSensor;
import com.welvitor.homecare.entity.sechost.IrDASensor;
import com.welvitor.homecare.entity.sechost.RmtCtrlSensor;
import com.welvitor.homecare.entity.sechost.SOSSensor;
import com.welvitor.homecare.entity.sechost.SecHost;
import com.welvitor.homecare.entity.sechost.SmokeSensor;
import com.welvitor.homecare.utils.SensorUtils;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.eventbus.ListSecHostMessage;
import com.welvitor.homecare.utils.volley.HomecareRequest;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SecHostDetailFragment extends PreferenceFragment
        implements SensorUtils.StateListener {

    /**
     * Key of the preference in R.xml.sec_host that opens the host's settings.
     */
    private static final String secHostSettingKey = "sec_host_setting";

    /**
     * Keys given to the category headers built in addSensorCategories, one per sensor type.
     */
    private static final String doorCategoryKey = "sensor_cate_door";
    private static final String rmtCtrlCategoryKey = "sensor_cate_rmt_ctrl";
    private static final String irdaCategoryKey = "sensor_cate_irda";
    private static final String smokeCategoryKey = "sensor_cate_smoke";
    private static final String gasCategoryKey = "sensor_cate_gas";
    private static final String sosCategoryKey = "sensor_cate_sos";

    /**
     * Current host shown; replaced by onEvent, and captured by every click listener through this
     * field rather than a copy.
     */
    private SecHost secHost;

    public static SecHostDetailFragment newInstance() {
        return new SecHostDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must come in the intent; its oid is used immediately, so a missing extra stops
        // creation here.
        secHost = (SecHost) getActivity().getIntent().getSerializableExtra("sechost");
        // Each host gets its own preference file, named from its oid plus "_detail".
        getPreferenceManager().setSharedPreferencesName(secHost.getOid() + "_detail");
        addPreferencesFromResource(R.xml.sec_host);
        findPreference(secHostSettingKey).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Passes null as the second argument, alongside the host, to open the host's own
                // settings.
                SecHostSensorActivity.start(getActivity(), null, secHost);
                return true;
            }
        });
        // Sensor categories are added before the add-sensor entry, so that entry always ends the
        // screen.
        addSensorCategories();
        addAddSensorPreference();
        // Sticky registration delivers the last posted ListSecHostMessage at once, so the screen
        // can rebuild from newer data right away; the check avoids registering twice.
        if(!EventBus.getDefault().isRegistered(SecHostDetailFragment.this))
            EventBus.getDefault().registerSticky(SecHostDetailFragment.this);
    }

    /**
     * Appends an "other" category holding a single entry that opens AddSensor with the host's oid
     * in the "oid" extra.
     */
    private void addAddSensorPreference() {
        PreferenceCategory category = new PreferenceCategory(getActivity());
        category.setTitle(R.string.other);
        category.setLayoutResource(R.layout.preference_category);
        getPreferenceScreen().addPreference(category);
        Preference preference = new Preference(getActivity());
        preference.setTitle(R.string.sensor_add);
        preference.setLayoutResource(R.layout.preference_single);
        getPreferenceScreen().addPreference(preference);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), AddSensor.class);
                intent.putExtra("oid", secHost.getOid());
                startActivity(intent);
                return true;
            }
        });

    }

    /**
     * For each of the six sensor lists of the host, in a fixed order (door locks, remote controls,
     * IrDA, smoke, gas, SOS), adds a header and one entry per sensor; a null or empty list adds
     * nothing, not even its header.
     */
    private void addSensorCategories() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Door locks come first on the screen because categories appear in the order they are
        // added.
        if (secHost.getDoorlocks() != null &&
                secHost.getDoorlocks().size() != 0) {
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setLayoutResource(R.layout.preference_category);
            category.setKey(doorCategoryKey);
            category.setTitle(R.string.sensor_cate_door);
            preferenceScreen.addPreference(category);
            for (int i = 0; i < secHost.getDoorlocks().size(); i++) {
                final DoorlockSensor door = secHost.getDoorlocks().get(i);
                Preference preference = new Preference(getActivity());
                // An empty or null name falls back to the serial number, so every entry has a
                // title.
                preference.setTitle(TextUtils.isEmpty(door.getName()) ? door.getSn() : door.getName());
                // Only a work state of exactly 0 reads as off; any other value, e.g. 1 or -1,
                // reads as on.
                preference.setSummary(door.getWorkstate() == 0 ? R.string.sensor_workstate_off
                        : R.string.sensor_workstate_on);
                // Keys combine type and serial, e.g. type "T" and serial "S" give "T_S", keeping
                // entries of different types apart.
                preference.setKey(door.getType() + "_" + door.getSn());
                // The layout depends on position so the group draws as one block: one sensor uses
                // single; three use first, middle, last; four use first, middle, middle, last.
                if (i == 0 && i == (secHost.getDoorlocks().size() - 1)) {
                    preference.setLayoutResource(R.layout.preference_single);
                } else if (i == 0) {
                    preference.setLayoutResource(R.layout.preference_first);
                } else if (i == (secHost.getDoorlocks().size() - 1)) {
                    preference.setLayoutResource(R.layout.preference_last);
                } else {
                    preference.setLayoutResource(R.layout.preference_middle);
                }
                // The final local door is captured, so each entry opens its own sensor together
                // with the host in the "sensor" and "host" extras.
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getActivity(), SecHostSensorActivity.class);
                        intent.putExtra("sensor", door);
                        intent.putExtra("host", secHost);
                        startActivity(intent);
                        return true;
                    }
                });
                // Entries are added to the screen itself right after their header, so they show
                // under it.
                preferenceScreen.addPreference(preference);
            }
        }
        // Remote controls follow the door locks and are skipped when the list is null or empty.
        if (secHost.getRmtctrls() != null &&
                secHost.getRmtctrls().size() != 0) {
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setLayoutResource(R.layout.preference_category);
            category.setKey(rmtCtrlCategoryKey);
            category.setTitle(R.string.sensor_cate_rmt_ctrl);
            preferenceScreen.addPreference(category);
            for (int i = 0; i < secHost.getRmtctrls().size(); i++) {
                final RmtCtrlSensor rmtCtrl = secHost.getRmtctrls().get(i);
                Preference preference = new Preference(getActivity());
                // Falls back to the serial number when the remote control has no name.
                preference.setTitle(TextUtils.isEmpty(rmtCtrl.getName()) ? rmtCtrl.getSn() : rmtCtrl.getName());
                preference.setSummary(rmtCtrl.getWorkstate() == 0 ?
                        R.string.sensor_workstate_off :
                        R.string.sensor_workstate_on);
                preference.setKey(rmtCtrl.getType() + "_" + rmtCtrl.getSn());
                // With two remote controls the checks give first then last; the single layout
                // applies only when index 0 is also the last index.
                if (i == 0 && i == (secHost.getRmtctrls().size() - 1)) {
                    preference.setLayoutResource(R.layout.preference_single);
                } else if (i == 0) {
                    preference.setLayoutResource(R.layout.preference_first);
                } else if (i == (secHost.getRmtctrls().size() - 1)) {
                    preference.setLayoutResource(R.layout.preference_last);
                } else {
                    preference.setLayoutResource(R.layout.preference_middle);
                }
                // Opens SecHostSensorActivity for this remote control, passing the sensor and the
                // current host.
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getActivity(), SecHostSensorActivity.class);
                        intent.putExtra("sensor", rmtCtrl);
                        intent.putExtra("host", secHost);
                        startActivity(intent);
                        return true;
                    }
                });
                preferenceScreen.addPreference(preference);
            }
        }
        // IrDA sensors form the third group, built the same way as the two above.
        if (secHost.getIrdas() != null &&
                secHost.getIrdas().size() != 0) {
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setLayoutResource(R.layout.preference_category);
            category.setKey(irdaCategoryKey);
            category.setTitle(R.string.sensor_cate_irda);
            preferenceScreen.addPreference(category);
            for (int i = 0; i < secHost.getIrdas().size(); i++) {
                final IrDASensor irda = secHost.getIrdas().get(i);
                Preference preference = new Preference(getActivity());
                preference.setTitle(TextUtils.isEmpty(irda.getName()) ? irda.getSn() : irda.getName());
                // Summary maps work state 0 to off and anything else to on.
                preference.setSummary(irda.getWorkstate() == 0 ? R.string.sensor_workstate_off
                        : R.string.sensor_workstate_on);
                // Key is the sensor's type and serial joined with an underscore.
                preference.setKey(irda.getType() + "_" + irda.getSn());
                // Picks single, first, last or middle by position so the group's borders line up.
                if (i == 0 && i == (secHost.getIrdas().size() - 1)) {
                    preference.setLayoutResource(R.layout.preference_single);
                } else if (i == 0) {
                    preference.setLayoutResource(R.layout.preference_first);
                } else if (i == (secHost.getIrdas().size() - 1)) {
                    preference.setLayoutResource(R.layout.preference_last);
                } else {
                    preference.setLayoutResource(R.layout.preference_middle);
                }
                // Each listener holds its own final irda reference, so a tap opens that sensor and
                // not the last one in the loop.
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getActivity(), SecHostSensorActivity.class);
                        intent.putExtra("sensor", irda);
                        intent.putExtra("host", secHost);
                        startActivity(intent);
                        return true;
                    }
                });
                preferenceScreen.addPreference(preference);
            }
        }
        // Smoke sensors form the fourth group, absent when the host reports none.
        if (secHost.getSmokes() != null &&
                secHost.getSmokes().size() != 0) {
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setLayoutResource(R.layout.preference_category);
            category.setKey(smokeCategoryKey);
            category.setTitle(R.string.sensor_cate_smoke);
            preferenceScreen.addPreference(category);
            for (int i = 0; i < secHost.getSmokes().size(); i++) {
                final SmokeSensor smoke = secHost.getSmokes().get(i);
                Preference preference = new Preference(getActivity());
                // Title uses the name, or the serial number when the name is empty.
                preference.setTitle(TextUtils.isEmpty(smoke.getName()) ? smoke.getSn() : smoke.getName());
                preference.setSummary(smoke.getWorkstate() == 0 ? R.string.sensor_workstate_off
                        : R.string.sensor_workstate_on);
                preference.setKey(smoke.getType() + "_" + smoke.getSn());
                // Position chooses the layout; for five sensors: first, middle, middle, middle,
                // last.
                if (i == 0 && i == (secHost.getSmokes().size() - 1)) {
                    preference.setLayoutResource(R.layout.preference_single);
                } else if (i == 0) {
                    preference.setLayoutResource(R.layout.preference_first);
                } else if (i == (secHost.getSmokes().size() - 1)) {
                    preference.setLayoutResource(R.layout.preference_last);
                } else {
                    preference.setLayoutResource(R.layout.preference_middle);
                }
                // Opens the detail activity with this smoke sensor and the current host.
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getActivity(), SecHostSensorActivity.class);
                        intent.putExtra("sensor", smoke);
                        intent.putExtra("host", secHost);
                        startActivity(intent);
                        return true;
                    }
                });
                preferenceScreen.addPreference(preference);
            }
        }
        // Gas sensors form the fifth group; the list getter is named getGass.
        if (secHost.getGass() != null &&
                secHost.getGass().size() != 0) {
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setLayoutResource(R.layout.preference_category);
            category.setKey(gasCategoryKey);
            category.setTitle(R.string.sensor_cate_gas);
            preferenceScreen.addPreference(category);
            for (int i = 0; i < secHost.getGass().size(); i++) {
                final GasSensor gas = secHost.getGass().get(i);
                Preference preference = new Preference(getActivity());
                // Title uses the name, or the serial number when the name is empty.
                preference.setTitle(TextUtils.isEmpty(gas.getName()) ? gas.getSn() : gas.getName());
                preference.setSummary(gas.getWorkstate() == 0 ? R.string.sensor_workstate_off
                        : R.string.sensor_workstate_on);
                preference.setKey(gas.getType() + "_" + gas.getSn());
                // The single layout is used only for a lone gas sensor; otherwise first, middle
                // and last are chosen by index.
                if (i == 0 && i == (secHost.getGass().size() - 1)) {
                    preference.setLayoutResource(R.layout.preference_single);
                } else if (i == 0) {
                    preference.setLayoutResource(R.layout.preference_first);
                } else if (i == (secHost.getGass().size() - 1)) {
                    preference.setLayoutResource(R.layout.preference_last);
                } else {
                    preference.setLayoutResource(R.layout.preference_middle);
                }
                // Opens the detail activity with this gas sensor and the current host.
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getActivity(), SecHostSensorActivity.class);
                        intent.putExtra("sensor", gas);
                        intent.putExtra("host", secHost);
                        startActivity(intent);
                        return true;
                    }
                });
                preferenceScreen.addPreference(preference);
            }
        }
        // SOS sensors form the last sensor group, just before the add-sensor entry.
        if (secHost.getSoss() != null &&
                secHost.getSoss().size() != 0) {
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setLayoutResource(R.layout.preference_category);
            category.setKey(sosCategoryKey);
            category.setTitle(R.string.sensor_cate_sos);
            preferenceScreen.addPreference(category);
            for (int i = 0; i < secHost.getSoss().size(); i++) {
                final SOSSensor sos = secHost.getSoss().get(i);
                Preference preference = new Preference(getActivity());
                // Title uses the name, or the serial number when the name is empty.
                preference.setTitle(TextUtils.isEmpty(sos.getName()) ? sos.getSn() : sos.getName());
                preference.setSummary(sos.getWorkstate() == 0 ? R.string.sensor_workstate_off
                        : R.string.sensor_workstate_on);
                preference.setKey(sos.getType() + "_" + sos.getSn());
                // Position chooses the layout exactly as in the other groups.
                if (i == 0 && i == (secHost.getSoss().size() - 1)) {
                    preference.setLayoutResource(R.layout.preference_single);
                } else if (i == 0) {
                    preference.setLayoutResource(R.layout.preference_first);
                } else if (i == (secHost.getSoss().size() - 1)) {
                    preference.setLayoutResource(R.layout.preference_last);
                } else {
                    preference.setLayoutResource(R.layout.preference_middle);
                }
                // Opens the detail activity with this SOS sensor and the current host.
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getActivity(), SecHostSensorActivity.class);
                        intent.putExtra("sensor", sos);
                        intent.putExtra("host", secHost);
                        startActivity(intent);
                        return true;
                    }
                });
                preferenceScreen.addPreference(preference);
            }
        }
    }

    /**
     * Looks for the host with the same oid in the delivered list; when none matches, the screen is
     * left unchanged.
     */
    public void onEvent(ListSecHostMessage message) {
        List<SecHost> secHostList = message.secHostList;
        for(int i = 0; i < secHostList.size(); i++) {
            if (!secHostList.get(i).getOid().equals(secHost.getOid()))
                continue;
            secHost = secHostList.get(i);
            // Clearing first keeps entries from doubling, since the rebuild below repeats the
            // steps of onCreate in the same order.
            getPreferenceScreen().removeAll();
            addPreferencesFromResource(R.xml.sec_host);
            // The setting entry is re-inflated, so its listener must be attached again.
            findPreference(secHostSettingKey).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SecHostSensorActivity.start(getActivity(), null, secHost);
                    return true;
                }
            });
            addSensorCategories();
            addAddSensorPreference();
            // Stops at the first matching host.
            break;
        }
    }
    @Override
    public void onDestroy() {
        // Unregisters so the bus no longer delivers host lists to this destroyed fragment.
        EventBus.getDefault().unregister(SecHostDetailFragment.this);
        super.onDestroy();
    }
    @Override
    public void onAddSucc() {
        ToastUtil.makeText(getActivity(), R.string.sensor_delete,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSucc() {
        ToastUtil.makeText(getActivity(), R.string.delete_suc,
                Toast.LENGTH_SHORT).show();
        getActivity().setProgressBarIndeterminateVisibility(false);
        // Requests the host list again after a successful delete so the screen can reflect the
        // change.
        HomecareRequest.listSecHost();
    }

    @Override
    public void onFailure() {
        ToastUtil.makeText(getActivity(), R.string.delete_failure,
                Toast.LENGTH_SHORT).show();
        // Failure only reports and stops the progress indicator; the screen is not rebuilt.
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onExist() {
        // Shows the R.string.delete_no_exist message and stops the progress indicator, with no
        // list refresh.
        ToastUtil.makeText(getActivity(), R.string.delete_no_exist,
                Toast.LENGTH_SHORT).show();
        getActivity().setProgressBarIndeterminateVisibility(false);
    }
}
