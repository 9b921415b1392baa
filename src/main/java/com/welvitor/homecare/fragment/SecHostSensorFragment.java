/*
 * Builds a preference-based settings screen for either a security host or one of its sensors,
 * depending on whether the launching intent carries a "sensor" extra. onCreate reads the host and
 * sensor from the intent and names the shared-preferences file after the host oid. It then
 * inflates the host XML and fills it from the host's base setting, or inflates the sensor XML and
 * appends rows built in code for the sensor's runtime type. Editable rows share listener instances
 * that receive this fragment, and sensor row keys encode sensor type, serial number, parameter and
 * a type tag. Test and delete clicks send a request or open a confirmation dialog, and the
 * StateListener callbacks report results with toasts.
 */
package com.welvitor.homecare.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.sechost.DoorlockSensor;
import lib.zte.homecare.entity.sechost.GasSensor;
import com.welvitor.homecare.entity.sechost.IrDASensor;
import com.welvitor.homecare.entity.sechost.RmtCtrlSensor;
import com.welvitor.homecare.entity.sechost.SOSSensor;
import com.welvitor.homecare.entity.sechost.SecHost;
import com.welvitor.homecare.entity.sechost.SecHostBaseSetting;
import lib.zte.homecare.entity.sechost.Sensor;
import com.welvitor.homecare.entity.sechost.SmokeSensor;
import com.welvitor.homecare.utils.SensorUtils;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;

import unnamed.NetworkClickListener;
import unnamed.SecHostTestCallback;
import unnamed.DeleteCancelListener;
import unnamed.DeleteConfirmListener;
import unnamed.NameChangeListener;
import unnamed.DeleteClickListener;
import unnamed.ValueChangeListener;
import unnamed.SwitchClickListener;

public class SecHostSensorFragment extends PreferenceFragment implements SensorUtils.StateListener {

    /**
     * Takes no arguments; all state is read later in onCreate from the hosting activity's intent,
     * so that intent must carry a serialized "host" extra.
     */
    public static SecHostSensorFragment newInstance() {
        SecHostSensorFragment fragment = new SecHostSensorFragment();

        return fragment;
    }

    public SecHostSensorFragment() {
    }

    /**
     * PARAM_ values are keys of preferences declared in the host screen XML. KEY_ values are
     * parameter names that buildPreferenceKey embeds in the keys of sensor rows built in code.
     * Some host lookups use string literals equal to these constants (host name, oid, phone
     * number), so renaming a constant alone does not change those lookups.
     */
    private static final String
            KEY_SETTINGS_UNUSED = "sec_host_setting"
            ,PARAM_HOST_NAME = "sec_host_param_host_name"
            ,PARAM_OID = "sec_host_param_oid"
            ,PARAM_STATUS_LIGHT = "sec_host_param_statuslight"
            ,PARAM_WARNING_TONE_VOL = "sec_host_param_warningtonevol"
            ,PARAM_ALARM_VOLUME = "sec_host_param_alarmvolume"
            ,PARAM_ALARM_DURATION = "sec_host_param_alarmduration"
            ,PARAM_EXIT_DELAY_TIME = "sec_host_param_exitdelaytime"
            ,PARAM_ENTER_DELAY_TIME = "sec_host_param_enterdelaytime"
            ,PARAM_PHONE_NUMBER = "sec_host_param_phonenumber"
            ,PARAM_TEST = "sec_host_param_test"
            ,PARAM_NETWORK = "sec_host_param_network"
            ,PARAM_DEL = "sec_host_param_del"
            ,KEY_WORK_STATE = "workstate"
            ,KEY_ENABLE_SOS = "enablesos"
            ,KEY_NAME = "name"
            ,KEY_IS_DELAY = "isdelay"
            ,KEY_WORK_MODE = "workmode"
            ,KEY_WORK_MODE_SOS = "workmodesos"
            ,KEY_DOOR_BEEP_SWITCH = "doorbeepswitch"
            ,KEY_DELETE = "delete"
                                    ;

    /**
     * Set in onCreate from the "host" intent extra and dereferenced right away for its oid, so a
     * missing extra fails there; the test request also reads its oid and odm.
     */
    private SecHost host;
    /**
     * Null selects the host screen; otherwise its runtime type picks which rows
     * addSensorPreferences builds.
     */
    private Sensor sensor;
    /**
     * Created during field initialization with this fragment, before onCreate runs. One instance
     * serves every sensor name row and also every work-mode list row.
     */
    private Preference.OnPreferenceChangeListener nameChangeListener = new NameChangeListener(this);
    private Preference.OnPreferenceClickListener deleteClickListener = new DeleteClickListener(this);

    /**
     * Static accessor that gives code outside this fragment the host stored by onCreate; it
     * returns null if called before onCreate.
     */
    public static SecHost getHost(SecHostSensorFragment fragment){
        return fragment.host;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensor = (Sensor) getActivity().getIntent().getSerializableExtra("sensor");
        host = (SecHost) getActivity().getIntent().getSerializableExtra("host");

        // Runs before any preferences are inflated, so persisted host values go to a per-host
        // file; for example, oid "A1" gives the file "A1_detail".
        getPreferenceManager().setSharedPreferencesName(host.getOid() + "_detail");

        // With no sensor extra the host XML is used, and every key that initHostPreferences looks
        // up must exist in it.
        if(sensor == null){
            getActivity().setTitle(R.string.title_activity_sec_host_detail);
            addPreferencesFromResource(R.xml.sec_host_detail);
            initHostPreferences();
        } else {
            getActivity().setTitle(sensor.getName());
            addPreferencesFromResource(R.xml.sec_host_sensor);
            addSensorPreferences();
        }
    }


    /**
     * valueChangeListener handles host value rows, and switchClickListener handles every checkbox
     * row on both the host and sensor screens.
     */
    private Preference.OnPreferenceChangeListener valueChangeListener  = new ValueChangeListener(this);
    private Preference.OnPreferenceClickListener switchClickListener = new SwitchClickListener(this);

    /**
     * For each preference declared in the host XML, this looks it up by key, sets a layout by its
     * position in its card group (first, middle, last), seeds its value and summary from the host,
     * and attaches a listener. findPreference returns null for an absent key, and the next call on
     * it would throw.
     */
    private void initHostPreferences(){

        SecHostBaseSetting baseSetting = host.getBaseSetting();

        EditTextPreference editTextPref = (EditTextPreference) this.findPreference("sec_host_param_host_name");
        editTextPref.setText(host.getName());
        editTextPref.setSummary(host.getName());
        editTextPref.setLayoutResource(R.layout.preference_first);
        editTextPref.setOnPreferenceChangeListener(valueChangeListener);


        Preference pref = this.findPreference("sec_host_param_oid");
        pref.setSummary(host.getOid());
        pref.setLayoutResource(R.layout.preference_last_without_next);

        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) this.findPreference(PARAM_STATUS_LIGHT);
        checkBoxPreference.setLayoutResource(R.layout.preference_first_with_switch);
        // Checked only when the stored value is exactly 1; any other number shows as off.
        checkBoxPreference.setChecked(host.getBaseSetting().getStatuslight() == 1);
        checkBoxPreference.setOnPreferenceClickListener(switchClickListener);


        ListPreference listPreference = (ListPreference) this.findPreference(PARAM_WARNING_TONE_VOL);
        listPreference.setLayoutResource(R.layout.preference_middle);
        int val = baseSetting.getWarningtonevol();
        // values of 2 and above sit one index lower in the list
        int val2 = val >= 2 ? val - 1 : val;
        // Worked mapping: stored 0 gives index 0, 1 gives 1, 2 gives 1 and 3 gives 2. The same
        // index selects the summary label from sec_host_tonevol.
        listPreference.setValueIndex(val2 );
        listPreference.setSummary(getResources().getStringArray(R.array.sec_host_tonevol)[val2]);
        listPreference.setOnPreferenceChangeListener(valueChangeListener);

        listPreference = (ListPreference) this.findPreference(PARAM_ALARM_VOLUME);
        listPreference.setLayoutResource(R.layout.preference_middle);
        // Alarm volume is stored 1-based and shares the tone volume label array; stored 3 gives
        // index 2. The value is assumed to be at least 1 and within the array.
        val = baseSetting.getAlarmvolume() - 1;
        listPreference.setValueIndex(val );
        listPreference.setSummary(getResources().getStringArray(R.array.sec_host_tonevol)[val]);
        listPreference.setOnPreferenceChangeListener(valueChangeListener);

        listPreference = (ListPreference) this.findPreference(PARAM_ALARM_DURATION);
        listPreference.setLayoutResource(R.layout.preference_middle);
        // The duration is set as a decimal string, so it must equal one of the XML entry values to
        // appear selected. The summary shows the raw number, not an entry label.
        listPreference.setValue("" + baseSetting.getAlarmduration());
        listPreference.setSummary("" + baseSetting.getAlarmduration());
        listPreference.setOnPreferenceChangeListener(valueChangeListener);

        listPreference = (ListPreference) this.findPreference(PARAM_EXIT_DELAY_TIME);
        listPreference.setLayoutResource(R.layout.preference_middle);
        listPreference.setValue("" + baseSetting.getExitdelaytime());
        listPreference.setSummary("" + baseSetting.getExitdelaytime());
        listPreference.setOnPreferenceChangeListener(valueChangeListener);

        listPreference = (ListPreference) this.findPreference(PARAM_ENTER_DELAY_TIME);
        listPreference.setLayoutResource(R.layout.preference_middle);
        listPreference.setValue("" + baseSetting.getEnterdelaytime());
        listPreference.setSummary("" + baseSetting.getEnterdelaytime());
        listPreference.setOnPreferenceChangeListener(valueChangeListener);

        // The phone number is shown as the summary, so an empty number leaves the summary blank.
        editTextPref = (EditTextPreference) this.findPreference("sec_host_param_phonenumber");
        editTextPref.setLayoutResource(R.layout.preference_middle);
        editTextPref.setText(baseSetting.getPhonenumber());
        editTextPref.setSummary(baseSetting.getPhonenumber());
        editTextPref.setOnPreferenceChangeListener(valueChangeListener);

        // Clicks on the network row are handled by NetworkClickListener, which is created here
        // with this fragment.
        pref = this.findPreference(PARAM_NETWORK);
        pref.setLayoutResource(R.layout.preference_last);
        pref.setOnPreferenceClickListener(new NetworkClickListener(this));
    }

    /**
     * Appends the door lock rows to the inflated sensor screen in display order: name, serial
     * number, spacer, work state, delay, work mode, door beep, spacer, delete. Each row's layout
     * resource matches its position in its group, so reordering rows also means changing their
     * layouts.
     */
    private void addDoorlockPreferences(DoorlockSensor doorlock) {

        PreferenceScreen screen = this.getPreferenceScreen();

        //名称
        EditTextPreference editTextPreference = new EditTextPreference(getActivity());
        editTextPreference.setLayoutResource(R.layout.preference_first);
        editTextPreference.setKey(buildPreferenceKey(doorlock, KEY_NAME, "string"));
        editTextPreference.setText(doorlock.getName());
        // Not persistent, so editing the name writes nothing into the host's preferences file; the
        // new value goes only to nameChangeListener.
        editTextPreference.setPersistent(false);
        editTextPreference.setTitle(R.string.sensor_name);
        editTextPreference.setDialogTitle(R.string.sensor_name);
        editTextPreference.setSummary(doorlock.getName());
        editTextPreference.setOnPreferenceChangeListener(nameChangeListener);

        screen.addPreference(editTextPreference);

        //oid
        Preference oidPreference = new Preference(getActivity());
        oidPreference.setLayoutResource(R.layout.preference_last_without_next);
        oidPreference.setTitle(R.string.sec_host_oid);
        // The serial number is shown under the oid title; this row has no key and no listener.
        oidPreference.setSummary(doorlock.getSn());

        screen.addPreference(oidPreference);

        //空行
        PreferenceCategory n = new PreferenceCategory(getActivity());
        // An empty category serves only as a visual gap between groups.
        screen.addPreference(n);

        //工作状态
        CheckBoxPreference cbp = new CheckBoxPreference(getActivity());
        cbp.setLayoutResource(R.layout.preference_first_with_switch);
        cbp.setTitle(R.string.sensor_workstate);
        cbp.setKey(buildPreferenceKey(doorlock, KEY_WORK_STATE, "int"));
        cbp.setChecked(doorlock.getWorkstate() == 1);
        cbp.setOnPreferenceClickListener(switchClickListener);
        screen.addPreference(cbp);

        //延时门锁开关
        cbp = new CheckBoxPreference(getActivity());
        cbp.setLayoutResource(R.layout.preference_middle_with_switch);
        cbp.setTitle(R.string.sensor_delay_gate);
        cbp.setKey(buildPreferenceKey(doorlock, KEY_IS_DELAY, "int"));
        cbp.setChecked(doorlock.getIsdelay() == 1);
        cbp.setOnPreferenceClickListener(switchClickListener);
        screen.addPreference(cbp);

        //门锁模式选项
        ListPreference mListPref = new ListPreference(getActivity());
        mListPref.setLayoutResource(R.layout.preference_middle);
        mListPref.setTitle(R.string.sensor_work_mode);
        mListPref.setDialogTitle(R.string.sensor_work_mode);
        mListPref.setKey(buildPreferenceKey(doorlock, KEY_WORK_MODE, "int"));
        mListPref.setEntries(R.array.sensor_workmode);
        mListPref.setEntryValues(R.array.sensor_workmode_val);
        // The work mode is used directly as an index; for example, mode 1 selects the second label
        // in sensor_workmode and the second entry value. It must lie within the array bounds.
        String summry = getResources().getStringArray(R.array.sensor_workmode)[doorlock.getWorkmode()];
        mListPref.setValueIndex(doorlock.getWorkmode());
        mListPref.setSummary(summry);
        // Work-mode changes go to nameChangeListener, the same listener as the name row, so it
        // receives list values as well as names.
        mListPref.setOnPreferenceChangeListener(nameChangeListener);

        screen.addPreference(mListPref);

        //门禁提示音开关
        cbp = new CheckBoxPreference(getActivity());
        cbp.setLayoutResource(R.layout.preference_last_with_switch);
        cbp.setTitle(R.string.sensor_door_beep);
        cbp.setKey(buildPreferenceKey(doorlock, KEY_DOOR_BEEP_SWITCH, "int"));
        cbp.setChecked(doorlock.getDoorbeepswitch() == 1);
        cbp.setOnPreferenceClickListener(switchClickListener);
        screen.addPreference(cbp);

        //空行
        n = new PreferenceCategory(getActivity());
        screen.addPreference(n);

        //删除设备
        Preference preference = new Preference(getActivity());
        preference.setLayoutResource(R.layout.preference_single);
        preference.setTitle(R.string.sensor_del);

        // An empty type tag makes the key end in an underscore; for example, type "3" and serial
        // "AB" give "3_AB_delete_".
        preference.setKey(buildPreferenceKey(doorlock, KEY_DELETE, ""));
        preference.setOnPreferenceClickListener(deleteClickListener);
        screen.addPreference(preference);

        ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
    }

    /**
     * Joins four parts with underscores; for example, type 2, serial "0012", "workstate" and "int"
     * give "2_0012_workstate_int". Callers pass "string", "int" or an empty tag, and rows of
     * different sensors on the same host get distinct keys only when type or serial differ.
     */
    private String buildPreferenceKey(Sensor sensor, String paramName, String type){
        return sensor.getType() + "_" + sensor.getSn() + "_" + paramName + "_" + type;
    }

    /**
     * Same layout as the door lock builder, but the group holds a work state switch and an SOS
     * button switch, with no work mode.
     */
    private void addRmtCtrlPreferences(RmtCtrlSensor rmtCtrl) {
        PreferenceScreen screen = this.getPreferenceScreen();
        EditTextPreference editTextPreference = new EditTextPreference(getActivity());
        editTextPreference.setLayoutResource(R.layout.preference_first);
        editTextPreference.setKey(buildPreferenceKey(rmtCtrl, KEY_NAME, "string"));
        editTextPreference.setPersistent(false);
        editTextPreference.setText(rmtCtrl.getName());
        editTextPreference.setTitle(R.string.sensor_name);
        editTextPreference.setDialogTitle(R.string.sensor_name);
        editTextPreference.setSummary(rmtCtrl.getName());

        editTextPreference.setOnPreferenceChangeListener(nameChangeListener);
        screen.addPreference(editTextPreference);
        Preference preference = new Preference(getActivity());
        preference.setLayoutResource(R.layout.preference_last_without_next);
        preference.setTitle(R.string.sec_host_oid);
        preference.setSummary(rmtCtrl.getSn());
        // Unlike the serial rows of the other sensor types, this one gets a key, so
        // onPreferenceTreeClick does not stop at its null-key check.
        preference.setKey("sn_"+ rmtCtrl.getSn());
        screen.addPreference(preference);
        PreferenceCategory n = new PreferenceCategory(getActivity());
        screen.addPreference(n);

        CheckBoxPreference cbp = new CheckBoxPreference(getActivity());
        cbp.setLayoutResource(R.layout.preference_first_with_switch);
        cbp.setTitle(R.string.sensor_workstate);
        cbp.setKey(buildPreferenceKey(rmtCtrl, KEY_WORK_STATE, "int"));
        cbp.setChecked(rmtCtrl.getWorkstate() == 1);
        cbp.setOnPreferenceClickListener(switchClickListener);
        screen.addPreference(cbp);

        cbp = new CheckBoxPreference(getActivity());
        cbp.setLayoutResource(R.layout.preference_last_with_switch);
        cbp.setTitle(R.string.sensor_sos_button);
        cbp.setKey(buildPreferenceKey(rmtCtrl, KEY_ENABLE_SOS, "int"));
        cbp.setChecked(rmtCtrl.getEnablesos() == 1);
        cbp.setOnPreferenceClickListener(switchClickListener);
        screen.addPreference(cbp);
        n = new PreferenceCategory(getActivity());
        screen.addPreference(n);

        preference = new Preference(getActivity());
        preference.setLayoutResource(R.layout.preference_single);
        preference.setTitle(R.string.sensor_del);
        preference.setKey(buildPreferenceKey(rmtCtrl, KEY_DELETE, ""));
        preference.setOnPreferenceClickListener(deleteClickListener);
        screen.addPreference(preference);
        ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();    }

    /**
     * Builds name, serial, work state, a work mode list that closes the group, and delete. It uses
     * the same sensor_workmode arrays and direct indexing as the door lock builder.
     */
    public void getIRDAView(IrDASensor irdaSensor) {
        PreferenceScreen screen = this.getPreferenceScreen();
        EditTextPreference editTextPreference = new EditTextPreference(getActivity());
        editTextPreference.setLayoutResource(R.layout.preference_first);
        editTextPreference.setKey(buildPreferenceKey(irdaSensor, KEY_NAME, "string"));
        editTextPreference.setText(irdaSensor.getName());
        editTextPreference.setPersistent(false);
        editTextPreference.setTitle(R.string.sensor_name);
        editTextPreference.setDialogTitle(R.string.sensor_name);
        editTextPreference.setSummary(irdaSensor.getName());

        editTextPreference.setOnPreferenceChangeListener(nameChangeListener);
        screen.addPreference(editTextPreference);
        Preference preference = new Preference(getActivity());
        preference.setLayoutResource(R.layout.preference_last_without_next);
        preference.setTitle(R.string.sec_host_oid);
        preference.setSummary(irdaSensor.getSn());
        screen.addPreference(preference);

        PreferenceCategory n = new PreferenceCategory(getActivity());
        screen.addPreference(n);

        CheckBoxPreference cbp = new CheckBoxPreference(getActivity());
        cbp.setLayoutResource(R.layout.preference_first_with_switch);
        cbp.setTitle(R.string.sensor_workstate);
        cbp.setKey(buildPreferenceKey(irdaSensor, KEY_WORK_STATE, "int"));
        cbp.setChecked(irdaSensor.getWorkstate() == 1);
        cbp.setOnPreferenceClickListener(switchClickListener);
        screen.addPreference(cbp);

        // Despite its variable name this is a ListPreference; its value index and summary come
        // from the sensor's work mode.
        ListPreference listScreen = new ListPreference(getActivity());
        listScreen.setLayoutResource(R.layout.preference_last);
        listScreen.setTitle(R.string.sensor_work_mode);
        listScreen.setDialogTitle(R.string.sensor_work_mode);
        listScreen.setKey(buildPreferenceKey(irdaSensor, KEY_WORK_MODE, "int"));
        listScreen.setEntries(R.array.sensor_workmode);
        listScreen.setEntryValues(R.array.sensor_workmode_val);
        String presentpattern = getResources().getStringArray(R.array.sensor_workmode)[irdaSensor.getWorkmode()];

        listScreen.setValueIndex(irdaSensor.getWorkmode());
        listScreen.setSummary(presentpattern);

        listScreen.setOnPreferenceChangeListener(nameChangeListener);
        screen.addPreference(listScreen);
        n = new PreferenceCategory(getActivity());
        screen.addPreference(n);
        preference = new Preference(getActivity());
        preference.setLayoutResource(R.layout.preference_single);
        preference.setTitle(R.string.sensor_del);
        preference.setKey(buildPreferenceKey(irdaSensor, KEY_DELETE, ""));
        preference.setOnPreferenceClickListener(deleteClickListener);
        screen.addPreference(preference);

        ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();    }

    /**
     * Smoke sensors get only a work state switch in their middle group, with the remaining rows
     * following the shared pattern.
     */
    public void getSmokeView(SmokeSensor smokeSensor) {
        PreferenceScreen screen = this.getPreferenceScreen();

        EditTextPreference editTextPreference = new EditTextPreference(getActivity());
        editTextPreference.setLayoutResource(R.layout.preference_first);
        editTextPreference.setKey(buildPreferenceKey(smokeSensor, KEY_NAME, "string"));
        editTextPreference.setText(smokeSensor.getName());
        editTextPreference.setPersistent(false);
        editTextPreference.setTitle(R.string.sensor_name);
        editTextPreference.setDialogTitle(R.string.sensor_name);
        editTextPreference.setSummary(smokeSensor.getName());

        editTextPreference.setOnPreferenceChangeListener(nameChangeListener);

        screen.addPreference(editTextPreference);

        Preference preference = new Preference(getActivity());
        preference.setLayoutResource(R.layout.preference_last_without_next);
        preference.setTitle(R.string.sec_host_oid);
        preference.setSummary(smokeSensor.getSn());
        screen.addPreference(preference);

        PreferenceCategory n = new PreferenceCategory(getActivity());
        screen.addPreference(n);

        CheckBoxPreference cbp = new CheckBoxPreference(getActivity());
        cbp.setLayoutResource(R.layout.preference_last_with_switch);
        cbp.setTitle(R.string.sensor_workstate);
        cbp.setKey(buildPreferenceKey(smokeSensor, KEY_WORK_STATE, "int"));
        cbp.setChecked(smokeSensor.getWorkstate() == 1);
        cbp.setOnPreferenceClickListener(switchClickListener);
        screen.addPreference(cbp);
        n = new PreferenceCategory(getActivity());
        screen.addPreference(n);
        preference = new Preference(getActivity());
        preference.setLayoutResource(R.layout.preference_single);
        preference.setTitle(R.string.sensor_del);
        preference.setKey(buildPreferenceKey(smokeSensor, KEY_DELETE, ""));
        preference.setOnPreferenceClickListener(deleteClickListener);
        screen.addPreference(preference);

        ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();    }

    /**
     * The work state switch is the only row in its group, hence the single_with_switch layout.
     */
    public void getGasView(GasSensor gasSensor) {
        PreferenceScreen screen = this.getPreferenceScreen();

        EditTextPreference editTextPreference = new EditTextPreference(getActivity());
        editTextPreference.setLayoutResource(R.layout.preference_first);
        editTextPreference.setKey(buildPreferenceKey(gasSensor, KEY_NAME, "string"));
        editTextPreference.setText(gasSensor.getName());
        editTextPreference.setPersistent(false);
        editTextPreference.setTitle(R.string.sensor_name);
        editTextPreference.setDialogTitle(R.string.sensor_name);
        editTextPreference.setSummary(gasSensor.getName());


        editTextPreference.setOnPreferenceChangeListener(nameChangeListener);

        screen.addPreference(editTextPreference);
        Preference preference = new Preference(getActivity());
        preference.setLayoutResource(R.layout.preference_last_without_next);
        preference.setTitle(R.string.sec_host_oid);
        preference.setSummary(gasSensor.getSn());
        screen.addPreference(preference);
        PreferenceCategory n = new PreferenceCategory(getActivity());
        screen.addPreference(n);

        CheckBoxPreference cbp = new CheckBoxPreference(getActivity());
        cbp.setLayoutResource(R.layout.preference_single_with_switch);
        cbp.setTitle(R.string.sensor_workstate);
        cbp.setKey(buildPreferenceKey(gasSensor, KEY_WORK_STATE, "int"));
        cbp.setChecked(gasSensor.getWorkstate() == 1);
        cbp.setOnPreferenceClickListener(switchClickListener);
        screen.addPreference(cbp);

        n = new PreferenceCategory(getActivity());
        screen.addPreference(n);
        preference = new Preference(getActivity());
        preference.setLayoutResource(R.layout.preference_single);
        preference.setTitle(R.string.sensor_del);
        preference.setKey(buildPreferenceKey(gasSensor, KEY_DELETE, ""));
        preference.setOnPreferenceClickListener(deleteClickListener);
        screen.addPreference(preference);
        ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();    }

    /**
     * Like the infrared builder, but the work mode list uses the SOS-specific label and value
     * arrays.
     */
    public void getSOSView(SOSSensor sosSensor) {
        PreferenceScreen screen = this.getPreferenceScreen();

        EditTextPreference editTextPreference = new EditTextPreference(getActivity());
        editTextPreference.setLayoutResource(R.layout.preference_first);
        editTextPreference.setKey(buildPreferenceKey(sosSensor, KEY_NAME, "string"));
        editTextPreference.setText(sosSensor.getName());
        editTextPreference.setPersistent(false);
        editTextPreference.setTitle(R.string.sensor_name);
        editTextPreference.setDialogTitle(R.string.sensor_name);
        editTextPreference.setSummary(sosSensor.getName());


        editTextPreference.setOnPreferenceChangeListener(nameChangeListener);

        screen.addPreference(editTextPreference);

        Preference preference = new Preference(getActivity());
        preference.setLayoutResource(R.layout.preference_last_without_next);
        preference.setTitle(R.string.sec_host_oid);
        preference.setSummary(sosSensor.getSn());
        screen.addPreference(preference);
        PreferenceCategory n = new PreferenceCategory(getActivity());
        screen.addPreference(n);

        CheckBoxPreference cbp = new CheckBoxPreference(getActivity());
        cbp.setLayoutResource(R.layout.preference_first_with_switch);
        cbp.setTitle(R.string.sensor_workstate);
        cbp.setKey(buildPreferenceKey(sosSensor, KEY_WORK_STATE, "int"));
        cbp.setChecked(sosSensor.getWorkstate() == 1);
        cbp.setOnPreferenceClickListener(switchClickListener);
        screen.addPreference(cbp);

        ListPreference listScreen = new ListPreference(getActivity());
        listScreen.setLayoutResource(R.layout.preference_last);
        listScreen.setTitle(R.string.sensor_work_mode);
        listScreen.setDialogTitle(R.string.sensor_work_mode);
        listScreen.setKey(buildPreferenceKey(sosSensor, KEY_WORK_MODE, "int"));
        listScreen.setEntries(R.array.sensor_workmode_sos);
        listScreen.setEntryValues(R.array.sensor_workmode_sos_val);
        // SOS work modes start at 3
        String presentpattern = getResources().getStringArray(R.array.sensor_workmode_sos)[sosSensor.getWorkmode() - 3];
        // Offset example: mode 3 gives index 0 and mode 4 gives index 1. A mode below 3 would
        // produce a negative index.
        listScreen.setValueIndex(sosSensor.getWorkmode() - 3);
        listScreen.setSummary(presentpattern);

        listScreen.setOnPreferenceChangeListener(nameChangeListener);

        screen.addPreference(listScreen);
        n = new PreferenceCategory(getActivity());
        screen.addPreference(n);
        preference = new Preference(getActivity());
        preference.setLayoutResource(R.layout.preference_single);
        preference.setTitle(R.string.sensor_del);
        preference.setKey(buildPreferenceKey(sosSensor, KEY_DELETE, ""));
        preference.setOnPreferenceClickListener(deleteClickListener);
        screen.addPreference(preference);
        ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();    }

    /**
     * Dispatches on the sensor's runtime type, and the first matching branch wins. A type not
     * listed adds no rows, leaving only the XML content under the title already set.
     */
    private void addSensorPreferences() {
        if (sensor instanceof DoorlockSensor) {
            addDoorlockPreferences((DoorlockSensor) sensor);
        } else if (sensor instanceof RmtCtrlSensor) {
            addRmtCtrlPreferences((RmtCtrlSensor) sensor);
        } else if( sensor instanceof IrDASensor){
            getIRDAView((IrDASensor) sensor);
        } else if( sensor instanceof SmokeSensor){
            getSmokeView((SmokeSensor) sensor);
        } else if( sensor instanceof GasSensor){
            getGasView((GasSensor) sensor);
        } else if( sensor instanceof SOSSensor){
            getSOSView((SOSSensor) sensor);
        }
    }

    /**
     * Returns true only for keyless rows, the test row and the delete row. All other clicks report
     * false, so their own click listeners and the framework handle them.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, @NonNull Preference preference) {
        if (preference instanceof PreferenceScreen) {
        } else {
            String key = preference.getKey();
            // The keyless serial rows built for most sensor types stop here and are consumed.
            if (key == null) {
                return true;
            } else if(key.equals(PARAM_TEST)){
                // Sends a test request with the host's oid and odm and the value 1. The response
                // is routed through a ResponseHandler tagged with the endpoint path to a
                // SecHostTestCallback holding this fragment.
                HomecareRequest.setSecHostTest(host.getOid(), host.getOdm(), 1,
                        new ResponseHandler("/api/sechost/set-sechost-test", getActivity(), new SecHostTestCallback(this)));
                return true;
            } else if(key.equals(PARAM_DEL)){
                ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
                // The progress indicator shown just above stays visible while the dialog is open.
                // Confirm and cancel are handled by listener classes given this fragment, and the
                // onSucc, onFailure and onExist callbacks turn the indicator off.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.sure_to_unbind)
                        .setPositiveButton(R.string.sure, new DeleteConfirmListener(this))
                        .setNegativeButton(R.string.cancel, new DeleteCancelListener(this))
                        .show();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Requests the host list every time this screen is destroyed, whether or not anything was
        // changed.
        HomecareRequest.listSecHost();

        super.onDestroy();
    }

    /**
     * Shows the sensor_delete message and, unlike the other callbacks, leaves the progress
     * indicator as it is.
     */
    @Override
    public void onAddSucc() {
        ToastUtil.makeText(getActivity(), R.string.sensor_delete, Toast.LENGTH_SHORT).show();
    }

    /**
     * On a successful delete this shows a toast, hides the indicator and requests the host list
     * again; onDestroy will request it once more when the screen closes.
     */
    @Override
    public void onSucc() {
        ToastUtil.makeText(getActivity(), R.string.delete_suc, Toast.LENGTH_SHORT).show();
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);

        HomecareRequest.listSecHost();
    }

    /**
     * A failed delete shows a toast and hides the progress indicator; the screen and the host stay
     * unchanged.
     */
    @Override
    public void onFailure() {
        ToastUtil.makeText(getActivity(), R.string.delete_failure, Toast.LENGTH_SHORT).show();
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }

    /**
     * Reports that the item to delete does not exist and hides the progress indicator, without
     * refreshing the host list.
     */
    @Override
    public void onExist() {
        ToastUtil.makeText(getActivity(), R.string.delete_no_exist, Toast.LENGTH_SHORT).show();
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }
}
