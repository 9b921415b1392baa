/*
 * Drives the older security-host screens with a SecHost built in memory by `secHost()`. The
 * screens are the detail fragment's sensor preferences, the host and sensor settings activity, and
 * the add-sensor form. Setting changes and the unbind go to the test cloud once
 * `ServerAPI.HOSTNAME` points there. The tests then poll `cloud.settings` or `cloud.owner` for the
 * result. One test shows the detail list building from the sticky ListSecHostMessage on the
 * EventBus instead of the host in the Intent, and removes that sticky event afterwards.
 */
package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.AddSensor;
import com.welvitor.homecare.activity.SecHostSensorActivity;
import com.welvitor.homecare.entity.sechost.DoorlockSensor;
import com.welvitor.homecare.entity.sechost.SecHost;
import com.welvitor.homecare.entity.sechost.SecHostBaseSetting;
import com.welvitor.homecare.fragment.SecHostDetailFragment;
import com.welvitor.homecare.utils.eventbus.ListSecHostMessage;
import com.welvitor.homecare.utils.volley.HomecareRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.concurrent.Callable;

/** The older security-host screens: sensors list, host/sensor settings (unbind through the cloud), add sensor. */
public class SecHostTest extends DeviceTestBase {
    static final String SEC_HOST = "SEC000000000001";

    /**
     * One host with alarm volume 1 and a single door-lock sensor, serial `D01`. The preference
     * keys used below, such as `1_D01`, contain that serial.
     */
    static SecHost secHost() {
        SecHost host = new SecHost();
        host.setOid(SEC_HOST);
        host.setName("Alarm host");
        SecHostBaseSetting setting = new SecHostBaseSetting();
        setting.setAlarmvolume(1);
        host.setBaseSetting(setting);
        DoorlockSensor door = new DoorlockSensor();
        door.setSn("D01");
        door.setName("Front door");
        host.setDoorlocks(Collections.singletonList(door));
        return host;
    }

    @Test
    public void sensorListOpensTheSensorsSettingsAndAddSensor() {
        SecHost host = secHost();
        // The detail fragment reads the host from its activity's Intent under `sechost`, so the
        // host is put there before the fragment is added.
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("sechost", host)).setup().get();
        PreferenceFragment list = SecHostDetailFragment.newInstance();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();

        Preference door = list.findPreference("1_D01");
        assertEquals("Front door", door.getTitle());
        // The click listener is invoked directly. It starts the sensor's settings activity, whose
        // title is the sensor's name.
        door.getOnPreferenceClickListener().onPreferenceClick(door);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecHostSensorActivity.class.getName(), settings.getComponent().getClassName());
        SecHostSensorActivity page = Robolectric.buildActivity(SecHostSensorActivity.class, settings).setup().get();
        assertEquals("Front door", page.getTitle());

        // The last preference on the screen is the entry that adds a sensor.
        Preference add = list.getPreferenceScreen().getPreference(list.getPreferenceScreen().getPreferenceCount() - 1);
        add.getOnPreferenceClickListener().onPreferenceClick(add);
        AddSensor sensor = Robolectric.buildActivity(AddSensor.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The input's parent is the serial row. It must be shown and at least 40 pixels tall, with
        // the error row and the progress view still hidden.
        View serial = (View) sensor.findViewById(R.id.input_cid).getParent();   // the serial and name fields in their rows, no error or progress yet
        assertTrue(serial.isShown() && serial.getHeight() >= 40 && !sensor.sn_error_layout.isShown() && !sensor.findViewById(R.id.progress).isShown());
        // Pressing "Add" with an empty serial shows the error row with the cannot-be-empty message
        // once the looper has run the click.
        CameraPagesRowsTest.row(sensor, R.id.bind_wifi, "Add").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CameraPagesRowsTest.row(sensor, R.id.sn_error_layout, sensor.getString(R.string.cannot_empty));
    }

    @Test
    public void sensorListShowsTheHostAsTheLatestHostListHasIt() throws Exception {
        cloud.addDevice(USER, SEC_HOST, "sechost", "Alarm host");
        // A static host for the requests, pointed at the test cloud before the list is requested.
        com.welvitor.homecare.utils.ServerAPI.HOSTNAME = cloud.url();
        HomecareRequest.listSecHost();                                     // the hosts' list asks for it on its start
        // Waits until the sticky host list has arrived and its first host is this test's host.
        await(() -> EventBus.getDefault().getStickyEvent(ListSecHostMessage.class) != null
                && SEC_HOST.equals(EventBus.getDefault().getStickyEvent(ListSecHostMessage.class).secHostList.get(0).getOid()));
        // The default EventBus is shared by the whole process, so the sticky event is removed in
        // `finally` even if the assertion fails.
        try {
            Activity activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("sechost", secHost())).setup().get();
            PreferenceFragment list = SecHostDetailFragment.newInstance();
            activity.getFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
            // The cloud's host has no door-lock sensors. When the list is built from it, the door
            // sensor from `secHost()` disappears.
            assertNull(list.findPreference("1_D01"));                     // as the list has the host now: its door sensor is gone
        } finally {
            EventBus.getDefault().removeStickyEvent(ListSecHostMessage.class);
        }
    }

    @Test
    public void hostSettingsReachTheCloudAndUnbindTheHost() throws Exception {
        cloud.addDevice(USER, SEC_HOST, "sechost", "Alarm host");
        com.welvitor.homecare.utils.ServerAPI.HOSTNAME = cloud.url();   // as the server-switch app sets it
        final SecHostSensorActivity page = Robolectric.buildActivity(SecHostSensorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecHostSensorActivity.class).putExtra("host", secHost())).setup().get();
        // The settings are a PreferenceFragment placed in the page's `R.id.content`.
        PreferenceFragment settings = (PreferenceFragment) page.getFragmentManager().findFragmentById(R.id.content);
        assertEquals("Alarm host", settings.findPreference("sec_host_param_host_name").getSummary());
        CheckBoxPreference light = (CheckBoxPreference) settings.findPreference("sec_host_param_statuslight");
        light.setChecked(true);                                              // the click's own toggle
        // The listener reads the box's checked state and sends it, which the cloud stores as
        // `statuslight` "1".
        light.getOnPreferenceClickListener().onPreferenceClick(light);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.settings(SEC_HOST).has("statuslight");
            }
        });
        assertEquals("1", cloud.settings(SEC_HOST).get("statuslight").getAsString());

        // A click on the delete preference opens a confirmation. Its positive button unbinds the
        // host, and the page finishes after the cloud answers, leaving the host with no owner.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("sec_host_param_del"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        });
        assertNull(cloud.owner(SEC_HOST));
    }

    @Test
    public void sensorSettingsRenameTheSensorOnTheHost() throws Exception {
        cloud.addDevice(USER, SEC_HOST, "sechost", "Alarm host");
        com.welvitor.homecare.utils.ServerAPI.HOSTNAME = cloud.url();
        SecHost host = secHost();
        SecHostSensorActivity page = Robolectric.buildActivity(SecHostSensorActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SecHostSensorActivity.class).putExtra("host", host).putExtra("sensor", host.getDoorlocks().get(0))).setup().get();
        // The key joins the sensor's preference key with `_name_string`.
        Preference name = ((PreferenceFragment) page.getFragmentManager().findFragmentById(R.id.content)).findPreference("1_D01_name_string");
        // The summary changes at once, before any reply. The cloud later stores the new name under
        // `sensor.D01.name`.
        name.getOnPreferenceChangeListener().onPreferenceChange(name, "Back door");
        assertEquals("Back door", name.getSummary());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.settings(SEC_HOST).has("sensor.D01.name");
            }
        });
        assertEquals("Back door", cloud.settings(SEC_HOST).get("sensor.D01.name").getAsString());
    }

    @Test
    public void addSensorAsksForTheSerialFirst() {
        // Started with no Intent extras: the form checks only its own serial input.
        AddSensor page = Robolectric.buildActivity(AddSensor.class).setup().get();
        page.findViewById(R.id.bind_wifi).performClick();
        assertEquals(View.VISIBLE, page.sn_error_layout.getVisibility());
        assertEquals(page.getString(R.string.cannot_empty), ((TextView) page.findViewById(R.id.sn_error_errmsg)).getText().toString());

        ((EditText) page.findViewById(R.id.input_cid)).setText("1234");
        // Typing a serial hides the error row and shows the clear button. The clear button then
        // empties the field.
        assertEquals(View.GONE, page.sn_error_layout.getVisibility());
        assertEquals(View.VISIBLE, page.sn_btn_clear.getVisibility());
        page.sn_btn_clear.performClick();
        assertTrue(((EditText) page.findViewById(R.id.input_cid)).getText().toString().isEmpty());
    }
}
