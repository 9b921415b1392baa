/*
 * Robolectric tests that walk two camera setup paths against the `cloud` that `CameraFlowBase`
 * provides. The first path opens an offline camera's settings from its device home menu. The
 * second binds a new camera by id and serial and ends on its light-guide pages. At each step a row
 * is looked up by id together with its expected words through `row(...)`, and clicked where
 * needed. The intent that the current activity started is then handed to `open(...)` to build the
 * next page. The second test moves the main looper's clock forward to follow the green-light
 * page's waiting counter until it expires and again after a retry.
 */
package com.welvitor.homecare.device;

import static com.welvitor.homecare.device.CameraPagesRowsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonParser;
import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.AddDevice;
import com.welvitor.homecare.activity.CameraOfflineCommonSettingActivity;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.activity.OfflineSettingActivity;
import com.welvitor.homecare.activity.SmartConfig.CamerStatusLedInNetConfigActivity;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_hint;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_wifi;
import com.welvitor.homecare.fragment.MainCameraFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Camera setup pages: an off-line camera's settings and the setup's light pages show their rows with their words. */
public class CameraSetupPagesTest extends CameraFlowBase {

    @Test
    public void offlineCameraSettingsShowTheirRowsAndGeneralItsValues() throws Exception {
        // The camera is marked offline before its home opens, so the settings item is expected to
        // start `OfflineSettingActivity`, which the next steps read.
        addCameras();
        cloud.setAbility("C320", JsonParser.parseString("{type:'C320',features:{web:1}}").getAsJsonObject());
        cloud.setCameraOnline(CAMERA, false);
        DeviceHomeActivity home = home(main(), CAMERA, R.id.item_content_layout);
        ((MainCameraFragment) home.currentFragment).myOnOptionsItemSelected(new RoboMenuItem(R.id.camer_setting));
        // `getNextStartedActivity` takes the oldest unread started intent off the activity's
        // queue, so each later call on `settings` sees the start caused by the click just before
        // it.
        OfflineSettingActivity settings = open(OfflineSettingActivity.class, shadowOf(home).getNextStartedActivity());
        row(settings, R.id.offline_delete_layout, "Delete camera");
        row(settings, R.id.offline_network_layout, "Set up the network again").performClick();
        // Only the started class name is checked here; the UPnP wizard itself is not built in this
        // test.
        assertEquals(WifiConfigWithUPNP.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        row(settings, R.id.settings_base_layout, "General").performClick();
        Activity general = open(CameraOfflineCommonSettingActivity.class, shadowOf(settings).getNextStartedActivity());
        // The camera id row of the general page carries the camera's own id as its words, not a
        // label.
        row(general, R.id.cameraID, CAMERA);
        row(general, R.id.firmwareVersion, "Firmware version");
        row(general, R.id.getWebPwdLayout, "Web password");
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void aNewCamerasLightPagesShowTheirWordsAndTheGreenLightsRetryAfterItsWait() throws Exception {
        // The camera is registered under no user, and its ability lists `smartconfig`, so the bind
        // below is followed to `SmartConfig_hint`.
        cloud.addDevice(null, CAMERA, "C320", CAMERA);
        cloud.setAbility("C320", JsonParser.parseString("{type:'C320',features:{smartconfig:1}}").getAsJsonObject());
        AddDevice add = open(AddDevice.class, new Intent());
        add.cidInput.setText(CAMERA);
        add.seqInput.setText(AddCameraTest.SERIAL);
        add.bindWifiButton.performClick();
        // The bind finishes asynchronously, so the test polls until its confirmation dialog
        // exists; the positive button then accepts setting up the camera's network.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SmartConfig_hint hint = open(SmartConfig_hint.class, awaitStarted(SmartConfig_hint.class));
        View go = row(hint, R.id.goto_wifi, "The light flashes blue");
        // The reset help and its text start hidden on the hint page.
        assertFalse(hint.findViewById(R.id.how_to_reset).isShown() || hint.findViewById(R.id.reset_content).isShown());
        assertTrue(go.getTop() >= hint.findViewById(R.id.look_all_led).getBottom());   // at the bottom, under the picture and its words
        go.performClick();
        assertEquals(SmartConfig_wifi.class.getName(), shadowOf(hint).getNextStartedActivity().getComponent().getClassName());
        row(hint, R.id.look_all_led, "What do the lights mean?").performClick();
        // The dialog opened by the lights row offers one entry per light state; tapping the green
        // flashing one starts the LED page on the hint activity's queue.
        ShadowDialog.getLatestDialog().findViewById(R.id.green_flashing).performClick();
        Activity led = open(CamerStatusLedInNetConfigActivity.class, shadowOf(hint).getNextStartedActivity());
        View waiting = led.findViewById(R.id.left_time_textview);
        // Two seconds into the wait, the counter must be showing with a real height and the error
        // panel must be hidden.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(waiting.isShown() && waiting.getHeight() > 0 && !led.findViewById(R.id.error_layout).isShown());
        // Another 31 seconds, 33 in all, must be past the end of the wait, so the counter is
        // hidden again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(waiting.isShown());
        // Retry restarts the wait: the counter shows again and the error panel stays hidden.
        row(led, R.id.btn_retry, "Try again").performClick();
        assertTrue(waiting.isShown() && !led.findViewById(R.id.error_layout).isShown());
    }
}
