/*
 * Changes camera settings through the menu's pages and checks each change three ways: in the
 * menu's own text, on the page opened again, and on the camera read after a fresh start that
 * reloads from the fake cloud. page() opens a row's SettingActivity, leave() saves it, hands its
 * result back to the menu and waits for the reload, and freshStart() clears the cached devices and
 * opens MainActivity again. Most tests also check that SECOND keeps its own values, so a change
 * written to the wrong camera fails. page is also used by CameraPagesRowsTest.
 */
package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraSettingsActivity;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.SettingActivity;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.fragment.MainCameraFragment;

import java.time.Duration;

import lib.zte.homecare.entity.DevData.Camera.Camera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** Camera settings changed from the camera's menu show again on reopening and after a fresh start. */
public class CameraSettingsShownAgainTest extends CameraFlowBase {
    /** Opens the menu's row as a page (SettingActivity), as the menu starts it. */
    static SettingActivity page(CameraSettingsActivity menu, int row) {
        // The shadow records the intent the menu starts instead of launching it.
        menu.findViewById(row).performClick();
        Intent i = shadowOf(menu).getNextStartedActivity();
        // open runs that intent as a SettingActivity, so the page gets the menu's extras.
        return open(SettingActivity.class, i);
    }

    /** Leaves the page (saving) and hands its result to the menu, which reloads the camera from the cloud. */
    static void leave(CameraSettingsActivity menu, SettingActivity page, java.util.concurrent.Callable<Boolean> reloaded) throws Exception {
        // saveSettings sends changed settings and sets the page's result; an untouched page keeps
        // RESULT_CANCELED, as the local storage test checks.
        page.saveSettings();
        page.finish();
        // Results are not delivered between activities started by hand, so the page's result is
        // passed to the menu with the page's own intent as the request.
        shadowOf(menu).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // the menu reloads the camera 2 s after the result, the time the page's save request has to reach the cloud:
        // that clock runs no faster than real time here, else the reload can read the cloud before the save arrives
        for (int i = 0; i < 20; i++) {
            // Twenty steps of 100 ms move the looper 2 s forward in step with the wall clock, so
            // the menu's reload fires only after the save has had real time to arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // reloaded is polled until it turns true on the camera the menu loaded.
        await(reloaded);
    }

    /** The app started afresh (the list and the cameras reloaded from the cloud): the camera it reads. */
    Camera freshStart(String oid) throws Exception {
        // Clearing the presenter and its device list drops the cached cameras, so the next read
        // must come from the cloud.
        AppApplication.devHostPresenter.clear();
        AppApplication.devHostPresenter.getAllDeviceList().clear();
        open(MainActivity.class, new Intent());
        // loaded(oid) stays null until the list has been fetched again.
        await(() -> loaded(oid) != null);
        return loaded(oid);
    }

    /**
     * Fails with a cast error if the view is no CompoundButton, or a null pointer if the id is
     * absent.
     */
    static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void motionAndSensitivityShowAgain() throws Exception {
        CameraSettingsActivity menu = settingsMenu(main(), CAMERA);
        SettingActivity motion = page(menu, R.id.settings_motion_layout);
        // Motion detection starts off for CAMERA.
        assertFalse(checked(motion, R.id.enable0));
        CameraPagesRowsTest.row(motion, R.id.trigger0, "Motion detection");
        motion.findViewById(R.id.enable0).performClick();
        // The custom periods row shows only once detection is on and the looper has idled.
        shadowOf(Looper.getMainLooper()).idle();
        CameraPagesRowsTest.row(motion, R.id.custom, "Custom periods");
        leave(menu, motion, () -> loaded(CAMERA).getMotiondetectSetting().isEnabled());
        // After the reload the menu's motion row reads On.
        assertEquals(menu.getString(R.string.on), text(menu, R.id.settings_motion_mode));
        assertTrue(checked(page(menu, R.id.settings_motion_layout), R.id.enable0));

        SettingActivity sensitivity = page(menu, R.id.settings_sensitivity_layout);
        ((android.widget.SeekBar) sensitivity.findViewById(R.id.sensity)).setProgress(4);
        // Progress 4 is saved as susceptiveness 5; the sound bar below saves progress 0 as 1,
        // likewise one above the bar.
        leave(menu, sensitivity, () -> loaded(CAMERA).getSusceptiveness() == 5);
        // Reopening maps the saved 5 back to progress 4.
        assertEquals(4, ((android.widget.SeekBar) page(menu, R.id.settings_sensitivity_layout).findViewById(R.id.sensity)).getProgress());

        Camera again = freshStart(CAMERA);
        assertTrue(again.getMotiondetectSetting().isEnabled());
        assertEquals(5, again.getSusceptiveness());
        assertFalse(loaded(SECOND).getMotiondetectSetting().isEnabled());   // the other camera keeps its own
        // SECOND keeps susceptiveness 3.
        assertEquals(3, loaded(SECOND).getSusceptiveness());
    }

    @Test
    public void pictureVoiceLedAndNightModeShowAgain() throws Exception {
        CameraSettingsActivity menu = settingsMenu(main(), CAMERA);
        SettingActivity media = page(menu, R.id.settings_screen_layout);
        // Both toggles start on.
        assertTrue(checked(media, R.id.settings_mike_toggle) && checked(media, R.id.settings_led_toggle));
        media.findViewById(R.id.settings_mike_toggle).performClick();
        media.findViewById(R.id.settings_led_toggle).performClick();
        media.findViewById(R.id.settings_screen_layout).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.single_right_icon).performClick();   // upside down
        media.findViewById(R.id.reminder_voice_toggle).performClick();                        // voice reminder off, confirmed
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();   // the dialog's second button: OK
        // The changes reach the cloud before the page is left: rtspliveprompt 0 in the camera
        // state and mirror 3 in videoSetting.
        await(() -> cloud.cameraState(CAMERA).get("rtspliveprompt").getAsInt() == 0 && cloud.settings(CAMERA).getAsJsonObject("videoSetting").get("mirror").getAsInt() == 3);
        await(() -> cloud.settings(CAMERA).getAsJsonObject("voicereminderSetting").get("enable").getAsInt() == 0);
        // The menu's reload waits for volume 0 as well as mirror 3.
        leave(menu, media, () -> loaded(CAMERA).getAudioSetting().getVolume() == 0 && loaded(CAMERA).getVideoSetting().getMirror() == 3);
        SettingActivity reopened = page(menu, R.id.settings_screen_layout);
        // All three toggles read off on the reopened page, and the orientation row shows the
        // inverted label.
        assertFalse(checked(reopened, R.id.settings_mike_toggle) || checked(reopened, R.id.settings_led_toggle) || checked(reopened, R.id.reminder_voice_toggle));
        assertEquals(reopened.getString(R.string.camera_inverse), text(reopened, R.id.settings_screen_mode));

        assertTrue(((android.widget.ImageView) menu.findViewById(R.id.settings_infravision_arrow)).getDrawable() != null);   // the night row's arrow
        menu.findViewById(R.id.settings_infravision_layout).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        // The night page is no SettingActivity, so its result is handed back by hand and the
        // reload idled directly rather than through leave().
        com.welvitor.homecare.activity.InfravisionActivity night = open(com.welvitor.homecare.activity.InfravisionActivity.class, open);
        night.findViewById(R.id.GroupRelativeLayout3).performClick();   // always on
        // Choosing always-on sends nightmode 2 to the cloud at once.
        await(() -> cloud.settings(CAMERA).getAsJsonObject("videoSetting").get("nightmode").getAsInt() == 2);
        night.finish();
        shadowOf(menu).receiveResult(open, shadowOf(night).getResultCode(), shadowOf(night).getResultIntent());
        // A single 2 s idle covers the menu's delayed reload, since the night setting has already
        // reached the cloud.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> loaded(CAMERA).getVideoSetting().getNightmode() == 2);
        // Nightmode 2 reads On in the menu.
        assertEquals(menu.getString(R.string.on), text(menu, R.id.settings_infravision_mode));

        Camera again = freshStart(CAMERA);
        assertEquals(0, again.getAudioSetting().getVolume());
        assertEquals(0, again.getCameraState().getRtspliveprompt());
        assertEquals(3, again.getVideoSetting().getMirror());
        assertEquals(0, again.getVoicereminderSetting().isEnable());
        assertEquals(2, again.getVideoSetting().getNightmode());
        // SECOND keeps nightmode 1.
        assertEquals(1, loaded(SECOND).getVideoSetting().getNightmode());
    }

    @Test
    public void nameAndTimezoneShowAgain() throws Exception {
        CameraSettingsActivity menu = settingsMenu(main(), CAMERA);
        SettingActivity base = page(menu, R.id.settings_base_layout);
        base.findViewById(R.id.base_name_layout).performClick();
        Intent rename = shadowOf(base).getNextStartedActivity();
        com.welvitor.homecare.activity.DeviceNameModifyActivity name = open(com.welvitor.homecare.activity.DeviceNameModifyActivity.class, rename);
        ((TextView) name.findViewById(R.id.modify_hostname)).setText("Garden");
        assertTrue(((android.widget.ImageView) name.findViewById(R.id.modify_clear)).getDrawable() != null);   // the clearing mark
        // Saving through the menu item finishes the rename page; the test waits for that before
        // passing its result on.
        shadowOf(name).clickMenuItem(R.id.name_menu_save);
        await(name::isFinishing);
        // The new name goes back to the General page as its result.
        shadowOf(base).receiveResult(rename, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());

        base.findViewById(R.id.settings_timezone_layout).performClick();
        Intent zones = shadowOf(base).getNextStartedActivity();
        com.welvitor.homecare.activity.CameraTimezoneSetting list = open(com.welvitor.homecare.activity.CameraTimezoneSetting.class, zones);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.timezone_recyclerview);
        // The list is measured and laid out 4000 pixels high by hand so a holder exists at
        // position 21; without layout findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        rv.findViewHolderForAdapterPosition(21).itemView.performClick();   // after the current zone, zone id 20 (GMT+08:00, Beijing)
        await(list::isFinishing);
        shadowOf(base).receiveResult(zones, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // One save of the General page carries both the name and the zone; the reload waits on
        // zone index 20.
        leave(menu, base, () -> loaded(CAMERA).getCameraState().getZoneindex() == 20);
        assertEquals("Garden", text(page(menu, R.id.settings_base_layout), R.id.base_name_hostname));
        assertEquals("Beijing", text(page(menu, R.id.settings_base_layout), R.id.setting_timezone_current_tv));

        Camera again = freshStart(CAMERA);
        assertEquals("Garden", again.getName());
        assertEquals(20, again.getCameraState().getZoneindex());
        // Zone 20 is GMT+08:00, stored as localtz 8 * 3600 = 28800 seconds.
        assertEquals(8 * 3600, again.getCameraState().getLocaltz());
        // SECOND keeps zone index 12.
        assertEquals(12, loaded(SECOND).getCameraState().getZoneindex());
    }

    /** The local storage page's schedule: two custom periods picked in CustomTimerActivity through the recording time page. */
    static void pickTwoPeriods(SettingActivity local) {
        // The recording time row opens LocalStorageTimeSettingActivity, and its custom row opens
        // CustomTimerActivity.
        local.findViewById(R.id.trigger).performClick();
        Intent timeOpen = shadowOf(local).getNextStartedActivity();
        com.welvitor.homecare.activity.LocalStorageTimeSettingActivity time = open(com.welvitor.homecare.activity.LocalStorageTimeSettingActivity.class, timeOpen);
        CameraPagesRowsTest.row(time, R.id.whole, "All day");
        CameraPagesRowsTest.row(time, R.id.custom, "Custom periods").performClick();
        Intent customOpen = shadowOf(time).getNextStartedActivity();
        com.welvitor.homecare.activity.CustomTimerActivity custom = open(com.welvitor.homecare.activity.CustomTimerActivity.class, customOpen);
        CameraPagesRowsTest.row(custom, R.id.trigger1, "Period 1");
        // Enabling periods 1 and 2 shows their start, end and repeat rows after the idle.
        custom.findViewById(R.id.enable1).performClick();
        custom.findViewById(R.id.enable2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CameraPagesRowsTest.row(custom, R.id.starttime1, "Start");
        CameraPagesRowsTest.row(custom, R.id.endtime2, "End");
        CameraPagesRowsTest.row(custom, R.id.repeat2, "Repeat");
        // Results go back in reverse order, custom page to time page then time page to local page,
        // each with the intent that started it.
        custom.finish();
        shadowOf(time).receiveResult(customOpen, shadowOf(custom).getResultCode(), shadowOf(custom).getResultIntent());
        time.finish();
        shadowOf(local).receiveResult(timeOpen, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
    }

    @Test
    public void localStoragePeriodsShowAgainAndAnUntouchedPageSendsNothing() throws Exception {
        CameraSettingsActivity menu = settingsMenu(main(), CAMERA);
        SettingActivity untouched = page(menu, R.id.settings_localstore_layout);
        untouched.saveSettings();                                    // nothing changed: nothing sent
        assertEquals(Activity.RESULT_CANCELED, shadowOf(untouched).getResultCode());

        SettingActivity local = page(menu, R.id.settings_localstore_layout);
        pickTwoPeriods(local);
        // Choosing custom periods leaves trigger 0 off and turns triggers 1 and 2, the two
        // periods, on.
        leave(menu, local, () -> !loaded(CAMERA).getStorageSetting().getTriggers().get(0).getEnabled()
                && loaded(CAMERA).getStorageSetting().getTriggers().get(1).getEnabled() && loaded(CAMERA).getStorageSetting().getTriggers().get(2).getEnabled());

        Camera again = freshStart(CAMERA);
        assertTrue(again.getStorageSetting().getTriggers().get(1).getEnabled() && again.getStorageSetting().getTriggers().get(2).getEnabled());
        assertEquals("0", again.getStorageSetting().getType());         // the storage stays the card (the request's model type is no storage type)
        // SECOND keeps trigger 0 enabled.
        assertTrue(loaded(SECOND).getStorageSetting().getTriggers().get(0).getEnabled());
    }

    @Test
    public void cameraGoneOfflineWhileItsMenuIsOpenSwitchesTheMenuToItsOfflineSettings() throws Exception {
        cloud.addDevice(USER, "HN1A12345678900", "C320", "Garage");           // a third camera, off line before
        cloud.setCameraOnline("HN1A12345678900", false);
        // The menu opens while CAMERA is online, so its motion row is visible.
        CameraSettingsActivity menu = settingsMenu(main(), CAMERA);
        assertEquals(android.view.View.VISIBLE, menu.findViewById(R.id.settings_motion_layout).getVisibility());
        // CAMERA goes offline in the fake cloud only after the menu has opened.
        cloud.setCameraOnline(CAMERA, false);
        SettingActivity media = page(menu, R.id.settings_screen_layout);
        media.findViewById(R.id.settings_mike_toggle).performClick();      // the camera does not answer: error 8000
        // The failed request switches the menu to its offline rows: motion hides while General
        // stays.
        await(() -> menu.findViewById(R.id.settings_motion_layout).getVisibility() == android.view.View.GONE);
        assertEquals(android.view.View.VISIBLE, menu.findViewById(R.id.settings_base_layout).getVisibility());
        assertEquals(100, cloud.settings(CAMERA).getAsJsonObject("audioSetting").get("volume").getAsInt());   // nothing changed
        // The reloaded CAMERA has status 0, while SECOND keeps status 1.
        assertEquals(0, loaded(CAMERA).getCameraState().getStatus());
        assertEquals(1, loaded(SECOND).getCameraState().getStatus());          // the other stays as it was
    }

    @Test
    public void cameraResetFromItsMenuShowsItsFactorySettings() throws Exception {
        addCameras();
        cloud.setCameraStorage(CAMERA, "1", "//127.0.0.1/share");              // it records to a NAS share before the reset
        MainActivity main = main();
        SettingActivity base = page(settingsMenu(main, CAMERA), R.id.settings_base_layout);
        base.findViewById(R.id.reset).performClick();
        // The dialog's history_pop_delete button confirms the reset.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.history_pop_delete).performClick();
        // The reset counts as done once the reloaded camera's storage type is back to "0", where
        // it was "1" before.
        await(() -> loaded(CAMERA) != null && loaded(CAMERA).getStorageSetting() != null && "0".equals(loaded(CAMERA).getStorageSetting().getType()));
        // A new menu is opened so it reads the reset camera: night mode Auto and motion Off.
        CameraSettingsActivity menu = settingsMenu(main, CAMERA);
        assertEquals(menu.getString(R.string.auto), text(menu, R.id.settings_infravision_mode));
        assertEquals(menu.getString(R.string.off), text(menu, R.id.settings_motion_mode));
    }

    @Test
    public void cloudRecordingShowsAgain() throws Exception {
        addCameras();
        cloud.addCloudPackage(CAMERA, 7, 30);                              // a package in force: its settings are offered
        CameraSettingsActivity menu = settingsMenu(main(), CAMERA);
        final SettingActivity page = page(menu, R.id.settings_cloudstore_layout);
        // The cloud page shows its content only after its data arrives.
        await(() -> page.findViewById(R.id.content).getVisibility() == android.view.View.VISIBLE);
        page.findViewById(R.id.cloud_enable).performClick();
        leave(menu, page, () -> loaded(CAMERA).getCloudStorageSetting().isEnabled());
        assertEquals(menu.getString(R.string.on), text(menu, R.id.settings_cloudstore_mode));
        final SettingActivity reopened = page(menu, R.id.settings_cloudstore_layout);
        await(() -> reopened.findViewById(R.id.content).getVisibility() == android.view.View.VISIBLE);
        // The reopened page is awaited again before its switch is read.
        assertTrue(checked(reopened, R.id.cloud_enable));

        assertTrue(freshStart(CAMERA).getCloudStorageSetting().isEnabled());
        // SECOND's cloud recording stays off.
        assertFalse(loaded(SECOND).getCloudStorageSetting().isEnabled());
    }

    @Test
    public void soundAndPersonAlarmsAndTheirSensitivityShowAgain() throws Exception {
        addCameras();
        cloud.addDevice(USER, SECOND, "Q2", "Porch");                     // a model that hears and tells persons apart
        // Q2's abilities add the person and sound rows to the alarm page.
        cloud.setAbility("Q2", JsonParser.parseString("{type:'Q2',features:{sounddetect:1,persondetect:1}}").getAsJsonObject());
        CameraSettingsActivity menu = settingsMenu(main(), SECOND);
        SettingActivity alarms = page(menu, R.id.settings_motion_layout);
        CameraPagesRowsTest.row(alarms, R.id.layout_object_detect, "Motion detection");
        CameraPagesRowsTest.row(alarms, R.id.layout_whole, "All day");
        CameraPagesRowsTest.row(alarms, R.id.layout_human_detect, "Person detection");
        CameraPagesRowsTest.row(alarms, R.id.layout_voice_detect, "Sound detection");
        alarms.findViewById(R.id.layout_voice_detect).performClick();
        alarms.findViewById(R.id.layout_human_detect).performClick();
        // The leave waits until both sound and person detection are enabled on SECOND.
        leave(menu, alarms, () -> loaded(SECOND).getSounddetectSetting().isEnabled() && loaded(SECOND).getHumandetectSetting().isEnabled());
        SettingActivity reopened = page(menu, R.id.settings_motion_layout);
        assertTrue(checked(reopened, R.id.tbtn_voice_detect) && checked(reopened, R.id.tbtn_human_detect));

        SettingActivity sensitivity = page(menu, R.id.settings_sensitivity_layout);
        ((android.widget.SeekBar) sensitivity.findViewById(R.id.sensity_voice)).setProgress(0);
        // Sound bar progress 0 is saved as susceptiveness 1.
        leave(menu, sensitivity, () -> loaded(SECOND).getSounddetectSetting().getSusceptiveness() == 1);
        assertEquals(0, ((android.widget.SeekBar) page(menu, R.id.settings_sensitivity_layout).findViewById(R.id.sensity_voice)).getProgress());

        Camera again = freshStart(SECOND);
        assertTrue(again.getSounddetectSetting().isEnabled() && again.getHumandetectSetting().isEnabled());
        assertEquals(1, again.getSounddetectSetting().getSusceptiveness());
        // The motion susceptiveness stays 3, untouched by the sound bar.
        assertEquals(3, again.getSusceptiveness());
    }

    /** A camera reset from its menu keeps the plan bought for it: its cloud page offers opening it, not buying one. */
    @Test
    public void cameraResetKeepsItsCloudPlan() throws Exception {
        addCameras();
        cloud.addCloudPackage(CAMERA, 7, 30);
        cloud.setCameraStorage(CAMERA, "1", "//127.0.0.1/share");
        MainActivity main = main();
        page(settingsMenu(main, CAMERA), R.id.settings_base_layout).findViewById(R.id.reset).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.history_pop_delete).performClick();
        // Waits for the reset the same way as the factory-settings test.
        await(() -> loaded(CAMERA) != null && loaded(CAMERA).getStorageSetting() != null && "0".equals(loaded(CAMERA).getStorageSetting().getType()));
        ((MainCameraFragment) home(main, CAMERA, R.id.item_content_layout).currentFragment).albumButton.performClick();
        // The album button starts Historicalimage; awaitStarted waits for its intent.
        com.welvitor.homecare.activity.Historicalimage album = open(com.welvitor.homecare.activity.Historicalimage.class,
                awaitStarted(com.welvitor.homecare.activity.Historicalimage.class));
        // Page 1 of the album's pager is its cloud tab.
        album.mainPager.setCurrentItem(1);
        // With the plan kept, the cloud tab shows the opening button and hides the buying one.
        await(() -> album.cloudFragment.noOpenButton.isShown());
        assertFalse(album.cloudFragment.noBuyButton.isShown());
    }
}
