/*
 * Checks the camera settings screens against the cloud, which records what each screen sends. Most
 * tests open a screen through start, click a row, and wait until the cloud settings, camera state
 * or command list show the expected value. Confirmation dialogs are answered through confirm, and
 * lastCommand reads the last recorded command. The schedule tests stay local and exchange intents
 * between LocalTimeSettingActivity and TimeSetting.
 */
package com.welvitor.homecare.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ValbeTec.camera.activity.TimeSetting;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraOfflineCommonSettingActivity;
import com.welvitor.homecare.activity.CameraSettingsActivity;
import com.welvitor.homecare.activity.CameraTimezoneSetting;
import com.welvitor.homecare.activity.InfravisionActivity;
import com.welvitor.homecare.activity.LocalTimeSettingActivity;
import com.welvitor.homecare.activity.OfflineSettingActivity;
import com.welvitor.homecare.activity.RouterFWUpgradeActivity;
import com.welvitor.homecare.activity.SettingActivity;
import com.welvitor.homecare.activity.TFCardUniverseSettingActivity;
import com.welvitor.homecare.activity.WebPasswordActivity;
import com.welvitor.homecare.cloud.TfCardTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The camera settings screens, each sending what the user picked to the camera's cloud settings. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest extends CameraTestBase {

    <T extends Activity> T start(Class<T> c, String scope) {
        // Every screen gets the base class's camera object and a scope string, which picks the
        // settings section (for example "base", "motion" or "graphicVoice"); setup runs create,
        // start and resume before the activity is returned.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("camera", camera).putExtra("scope", scope);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Confirms the bottom dialog the last click opened. */
    static void confirm() {
        // The confirm button of these bottom dialogs has the id history_pop_delete; a dialog must
        // already have been shown, or getLatestDialog yields nothing to click.
        ShadowDialog.getLatestDialog().findViewById(R.id.history_pop_delete).performClick();
    }

    String lastCommand() {
        // Gives null while no command has been recorded, otherwise the "cmd" string of the newest
        // one, so a test can check both that nothing was sent and what was sent last.
        return cloud.commands(OID).isEmpty() ? null : cloud.commands(OID).get(cloud.commands(OID).size() - 1).get("cmd").getAsString();
    }

    @Test
    public void nightModeIsSentAndReturned() throws Exception {
        InfravisionActivity a = start(InfravisionActivity.class, null);
        // The clicked row is the one expected to store nightmode 2; the wait reads the
        // videoSetting object from the cloud settings.
        a.findViewById(R.id.GroupRelativeLayout3).performClick();
        waitFor(() -> cloud.settings(OID).getAsJsonObject("videoSetting").get("nightmode").getAsInt() == 2);
        // Finishing fixes the result intent, whose "result" extra must carry the same value that
        // was sent.
        a.finish();
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("result", -1));
    }

    @Test
    public void restartIsSentOnlyAfterConfirming() throws Exception {
        SettingActivity a = start(SettingActivity.class, "base");
        a.findViewById(R.id.restart).performClick();
        // Clicking restart alone sends nothing; the command goes out only after the dialog is
        // confirmed.
        assertNull(lastCommand());
        confirm();
        waitFor(() -> "restart-camera".equals(lastCommand()));
    }

    @Test
    public void webPasswordIsShownAndCopied() {
        // The web feature flag is set before the page is built, so the page starts with that
        // feature on.
        camera.getCapAbility().getFeatures().web = 1;
        SettingActivity a = start(SettingActivity.class, "base");
        a.findViewById(R.id.getWebPwdLayout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebPasswordActivity.class.getName(), next.getComponent().getClassName());
        WebPasswordActivity w = Robolectric.buildActivity(WebPasswordActivity.class, next).setup().get();
        w.findViewById(R.id.web_pwd_copy).performClick();
        ClipboardManager cm = (ClipboardManager) w.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must equal the password extra that SettingActivity handed to
        // WebPasswordActivity.
        assertEquals(next.getStringExtra("password"), cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cameraWithoutWebPasswordCopiesNothing() {
        // An empty password extra means there is nothing to copy, so the copy button shows a toast
        // instead.
        WebPasswordActivity w = Robolectric.buildActivity(WebPasswordActivity.class,
                new Intent().putExtra("oid", OID).putExtra("password", "")).setup().get();
        w.findViewById(R.id.web_pwd_copy).performClick();
        assertEquals(w.getString(R.string.web_password_none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void motionDetectionIsSavedOnLeaving() throws Exception {
        SettingActivity a = start(SettingActivity.class, "motion");
        a.findViewById(R.id.enable0).performClick();
        // saveSettings is called directly, the same step leaving the page would take, and it must
        // store motiondetectSetting and set RESULT_OK.
        a.saveSettings();
        waitFor(() -> cloud.settings(OID).has("motiondetectSetting"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void firmwareUpgradeIsStarted() throws Exception {
        // A pending refresh with release id "r2" puts the page in the upgrade-needed state; the
        // same id must come back as releaseid in cameraFwrefresh.
        camera.getCameraState().setFwrefresh(true);
        camera.getCameraState().setFwrlsid("r2");
        RouterFWUpgradeActivity a = start(RouterFWUpgradeActivity.class, null);
        waitFor(() -> a.findViewById(R.id.fwupgrade_need_layout).isShown());   // the current version and the upgrade button, nothing of the other states
        assertTrue(a.findViewById(R.id.fwupgrade_upgrade_btn).isShown() && !a.findViewById(R.id.fwupgrade_progress_layout).isShown()
                && !a.findViewById(R.id.fwupgrade_fail_layout).isShown() && !a.findViewById(R.id.fwupgrade_close_btn).isShown());
        assertEquals(a.getString(R.string.rtsetup_upgrade_now), ((android.widget.TextView) a.findViewById(R.id.fwupgrade_upgrade_btn)).getText().toString());
        a.findViewById(R.id.fwupgrade_upgrade_btn).performClick();
        waitFor(() -> cloud.settings(OID).has("cameraFwrefresh"));
        assertEquals("r2", cloud.settings(OID).getAsJsonObject("cameraFwrefresh").get("releaseid").getAsString());
    }

    @Test
    public void settingsMenuOpensAPageAndShowsItsResult() {
        CameraSettingsActivity a = start(CameraSettingsActivity.class, null);
        a.findViewById(R.id.settings_motion_layout).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("motion", page.getStringExtra("scope"));
        // The motion page's return is faked with result "on", which the menu must show as the
        // localized "on" text in its motion row.
        shadowOf(a).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra("result", "on"));
        assertEquals(a.getString(R.string.on), ((android.widget.TextView) a.findViewById(R.id.settings_motion_mode)).getText().toString());
        // an offline camera's base row opens the offline general settings instead
        camera.getCameraState().setStatus(0);
        a.findViewById(R.id.settings_base_layout).performClick();
        assertEquals(CameraOfflineCommonSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraIsUnboundFromItsSettings() throws Exception {
        CameraSettingsActivity a = start(CameraSettingsActivity.class, null);
        a.findViewById(R.id.settings_delete_layout).performClick();
        confirm();
        // The unbind is complete once the cloud reports no owner for the camera.
        waitFor(() -> cloud.owner(OID) == null);
    }

    @Test
    public void offlineCameraIsUnboundFromTheOfflineSettings() throws Exception {
        // Status 0 is set before the offline page is built, so that page starts with the camera
        // offline.
        camera.getCameraState().setStatus(0);
        OfflineSettingActivity a = start(OfflineSettingActivity.class, null);
        a.findViewById(R.id.offline_delete_layout).performClick();
        confirm();
        waitFor(() -> cloud.owner(OID) == null);
    }
    /** Opens the zone list as the base settings start it and taps the row at position. */
    CameraTimezoneSetting pickZone(Intent list, int position) {
        CameraTimezoneSetting t = Robolectric.buildActivity(CameraTimezoneSetting.class, list).setup().get();
        RecyclerView rv = (RecyclerView) t.findViewById(R.id.timezone_recyclerview);
        // A RecyclerView creates no view holders until measured and laid out; the 4000-pixel
        // height gives room for the rows up to position 9, and findViewHolderForAdapterPosition
        // finds nothing for a row that was not laid out.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        return t;
    }

    @Test
    public void timezoneIsPickedFromTheList() throws Exception {
        // The sntp flag makes the base page offer the timezone row.
        camera.getCapAbility().getFeatures().sntp = 1;
        SettingActivity a = start(SettingActivity.class, "base");
        a.findViewById(R.id.settings_timezone_layout).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        assertTrue(pickZone(list, 0).isFinishing()); // the current zone, listed first: nothing to send
        // The current zone takes row 0, so the later rows are shifted by one: tapping row 9 must
        // send zoneindex 8.
        pickZone(list, 9);
        waitFor(() -> cloud.cameraState(OID).get("zoneindex").getAsInt() == 8);
    }

    @Test
    public void microphoneSwitchSetsTheVolume() throws Exception {
        // The switch flips what the camera reports: with the volume at 100 it counts as on, so one
        // tap must store volume 0 in audioSetting.
        camera.getAudioSetting().volume = 100;                     // on, as the camera reports it
        SettingActivity a = start(SettingActivity.class, "graphicVoice");
        a.findViewById(R.id.settings_mike_toggle).performClick();
        waitFor(() -> cloud.settings(OID).getAsJsonObject("audioSetting").get("volume").getAsInt() == 0);
    }
    /** Opens period 1 of the schedule in TimeSetting, with these days, and leaves it (saving). */
    TimeSetting leavePeriod(Intent edit, String weekdays) {
        assertEquals(TimeSetting.class.getName(), edit.getComponent().getClassName());
        // A copy of the edit intent is used so the test can swap in its own weekdays while keeping
        // every other extra the schedule passed.
        TimeSetting t = Robolectric.buildActivity(TimeSetting.class, new Intent(edit).putExtra("weekdays", weekdays)).setup().get();
        // The home menu item is how the user leaves TimeSetting, and leaving is what saves or
        // rejects the period.
        shadowOf(t).clickMenuItem(android.R.id.home);
        return t;
    }

    LocalTimeSettingActivity schedule() {
        // Period 1 is enabled, runs from 08:00:00 to 18:30:00 and has weekdays "1,2".
        return Robolectric.buildActivity(LocalTimeSettingActivity.class, new Intent().putExtra("enable1", true)
                .putExtra("daypart1", "08:00:00-18:30:00").putExtra("weekdays1", "1,2")).setup().get();
    }

    @Test
    public void recordingPeriodIsEditedAndShown() {
        LocalTimeSettingActivity a = schedule();
        a.findViewById(R.id.trigger1).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        Intent result = shadowOf(leavePeriod(edit, "1,2")).getResultIntent();
        assertEquals("08:00:00-18:30:00", result.getStringExtra("daypart"));
        assertEquals("1,2", result.getStringExtra("weekdays"));
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, result);
        // The row shows the times as hours and minutes, 08:00-18:30, with more text possibly
        // following, hence the startsWith check.
        assertTrue(((android.widget.TextView) a.findViewById(R.id.daypart1)).getText().toString().startsWith("08:00-18:30"));
    }

    @Test
    public void periodWithoutDaysIsNotTaken() {
        LocalTimeSettingActivity a = schedule();
        a.findViewById(R.id.trigger1).performClick();
        TimeSetting t = leavePeriod(shadowOf(a).getNextStartedActivity(), "");
        // With an empty weekday string, leaving cancels instead of returning the period, and a
        // toast asks for days.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(t).getResultCode());
        assertEquals(t.getString(R.string.error_need_select_days), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void periodWithoutDaysIsNotSavedOnLeaving() {
        // The same rule holds on the schedule page: an enabled period with no days makes leaving
        // return RESULT_CANCELED.
        LocalTimeSettingActivity a = Robolectric.buildActivity(LocalTimeSettingActivity.class, new Intent().putExtra("enable1", true)
                .putExtra("daypart1", "08:00:00-18:30:00").putExtra("weekdays1", "")).setup().get();
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
    @Test
    public void tfCardIsFormattedAndSafelyRemovedAfterConfirming() throws Exception {
        // Both TF card features are turned on before the page is built, so it offers the format
        // and safe-removal rows.
        camera.getCapAbility().getFeatures().sdformat = 1;
        camera.getCapAbility().getFeatures().sdremove = 1;
        TFCardUniverseSettingActivity a = start(TFCardUniverseSettingActivity.class, null);
        a.findViewById(R.id.local_storage_layout_format_tf_card).performClick();
        // The format row only opens a dialog; no command is sent until button_clear is pressed.
        assertNull(lastCommand());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_clear).performClick();
        waitFor(() -> "send-sdc-cmd".equals(lastCommand()));
        // The tip text is read from the page's own clearDialog, which first shows a busy text and
        // later the formatted text.
        TextView tip = (TextView) a.clearDialog.getContentView().findViewById(R.id.do_clear_tip);   // busy, then formatted
        TfCardTest.waitWithClock(() -> tip.getText().toString().equals(a.getString(R.string.tf_confirm_formatted_tips)));
        // The format dialog is closed before the removal row is tapped, so the removal result is
        // read from a fresh dialog.
        a.clearDialog.getContentView().findViewById(R.id.single_select_close).performClick();
        a.findViewById(R.id.local_storage_layout_delete_tf_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_clear).performClick();
        TextView removal = (TextView) a.clearDialog.getContentView().findViewById(R.id.do_clear_tip);
        TfCardTest.waitWithClock(() -> removal.getText().toString().equals(a.getString(R.string.tfcard_safe_detele_result_tips)));
        a.finish();
        // After a safe removal, finishing must return the "delete" extra as true.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("delete", false));
    }
}
