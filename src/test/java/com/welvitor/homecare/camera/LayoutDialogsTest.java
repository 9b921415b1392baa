/*
 * Drives two confirm dialogs through real clicks and identifies each one by the text of its
 * R.id.title view: the account-cancel question on the privacy page and the Wi-Fi enhance question
 * on the camera settings page. Both tests depend on CameraTestBase's setup, with camera cam0001
 * bound on the cloud server and listed in devHostPresenter. The cancel test checks that confirming
 * is refused while any device is listed and goes on to AccountCancelActivity once the app's list
 * is empty. The Wi-Fi test checks that cancel restores the toggle and sends nothing, and that
 * confirm sends a changed enable value.
 */
package com.welvitor.homecare.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.welvitor.homecare.start.LooperSupport.started;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.AccountCancelActivity;
import com.welvitor.homecare.activity.PrivacyActivity;
import com.welvitor.homecare.activity.SettingActivity;
import com.welvitor.homecare.activity.SystemSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** DialogUtil dialogs on their own layouts (custom_login_mydialog, custom_wifienhanced_mydialog) show and act. */
@RunWith(RobolectricTestRunner.class)
public class LayoutDialogsTest extends CameraTestBase {

    /**
     * Throws a NullPointerException if the dialog's layout has no R.id.title view, so it only
     * suits dialogs built on the two layouts named above.
     */
    static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void cancelAccountAsksFirstAndGoesOnOnlyWithoutDevices() {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.privacy).performClick();
        // The privacy page is built from the intent recorded by started(PrivacyActivity.class),
        // which is why the privacy row in system settings is clicked first.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, started(PrivacyActivity.class)).setup().get();
        privacy.findViewById(R.id.privacy_log_off).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(privacy.getString(R.string.zhc_cancel_confirmation_tips), title(ask));
        ask.findViewById(R.id.cancel).performClick();
        assertFalse(ask.isShowing());

        privacy.findViewById(R.id.privacy_log_off).performClick();
        // This confirm passes the first question, but the camera added in setup is still in
        // devHostPresenter, so the app shows the bound-devices dialog instead of going on.
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();   // the camera is still bound
        assertEquals(privacy.getString(R.string.zhc_cancel_bound_tips), title(ShadowDialog.getLatestDialog()));
        // No AccountCancelActivity start is recorded while a device is listed.
        assertEquals(null, started(AccountCancelActivity.class));

        // Only the app's list is emptied and the cloud account still holds the device, so the
        // refusal depends on the local list.
        AppApplication.devHostPresenter.getDevHosts().clear();
        privacy.findViewById(R.id.privacy_log_off).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
        assertNotNull(started(AccountCancelActivity.class));
    }

    @Test
    public void wifiEnhanceIsSentOnOkAndUndoneOnCancel() throws Exception {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("camera", camera).putExtra("scope", "base")).setup().get();
        final ToggleButton toggle = (ToggleButton) a.findViewById(R.id.settings_wifienhanced_toggle);
        boolean before = toggle.isChecked();
        // The server's wiFistrength.enable before any click, read as an int, is the baseline for
        // both halves of the test.
        final int sent = cloud.settings(OID).getAsJsonObject("wiFistrength").get("enable").getAsInt();
        toggle.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.zhc_camera_wifienhanced_tips), title(d));
        d.findViewById(R.id.cancel).performClick();
        assertEquals(before, toggle.isChecked());
        // An unchanged server value shows that cancel sent no request.
        assertEquals(sent, cloud.settings(OID).getAsJsonObject("wiFistrength").get("enable").getAsInt());

        toggle.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
        // The request and its reply travel on volley's threads, so waitFor idles the main looper
        // until the server's value differs from the baseline, for up to 60 s.
        waitFor(() -> cloud.settings(OID).getAsJsonObject("wiFistrength").get("enable").getAsInt() != sent);
        // The toggle is only checked after the reply has arrived, and it must end opposite to how
        // it started.
        assertTrue(toggle.isChecked() != before);
    }
}
