package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraSettingsActivity;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.activity.ShareAccountActivity;
import com.welvitor.homecare.activity.ShareCarmeraActivity;
import com.welvitor.homecare.activity.SettingActivity;
import com.welvitor.homecare.fragment.MainCameraFragment;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The camera's settings menu, general, local storage and picture-and-sound pages from its row in the device tab: each tap row shows its word. */
public class CameraPagesRowsTest extends CameraFlowBase {
    /** The row is shown at a tap's size and holds the word, itself shown. */
    public static View row(Activity a, int id, String word) {
        View row = a.findViewById(id);
        ArrayList<View> words = new ArrayList<>();
        row.findViewsWithText(words, word, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(word, row.isShown() && row.getHeight() >= 40 && row.getWidth() > 200);
        assertTrue(word, !words.isEmpty() && words.get(0).isShown() && words.get(0).getHeight() > 0);
        return row;
    }

    @Test
    public void menuRowsShowTheirWordsAndOpenTheirPages() throws Exception {
        CameraSettingsActivity menu = settingsMenu(main(), CAMERA);
        row(menu, R.id.settings_base_layout, "General");
        row(menu, R.id.settings_motion_layout, "Motion detect");
        row(menu, R.id.settings_delete_layout, "Delete camera");
        row(menu, R.id.settings_localstore_layout, "Local storage").performClick();
        assertEquals("localstore", shadowOf(menu).getNextStartedActivity().getStringExtra("scope"));
    }

    @Test
    public void generalRowsRenameAndRestart() throws Exception {
        SettingActivity base = CameraSettingsShownAgainTest.page(settingsMenu(main(), CAMERA), R.id.settings_base_layout);
        row(base, R.id.base_name_layout, "Hall").performClick();
        assertEquals(com.welvitor.homecare.activity.DeviceNameModifyActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
        row(base, R.id.settings_timezone_layout, "Time zone");
        row(base, R.id.restart, "Restart camera").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void localStorageRowsOpenTheMemoryCardPage() throws Exception {
        SettingActivity local = CameraSettingsShownAgainTest.page(settingsMenu(main(), CAMERA), R.id.settings_localstore_layout);
        row(local, R.id.trigger, "Recording time");
        row(local, R.id.tfcard_universe_setting, "Memory card").performClick();
        assertEquals(com.welvitor.homecare.activity.TFCardUniverseSettingActivity.class.getName(), shadowOf(local).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pictureAndSoundOrientationRowOpensItsChoice() throws Exception {
        SettingActivity voice = CameraSettingsShownAgainTest.page(settingsMenu(main(), CAMERA), R.id.settings_screen_layout);
        View mike = voice.findViewById(R.id.settings_mike_toggle);
        assertTrue(mike.isShown() && mike.getHeight() > 0 && ((View) mike.getParent()).getHeight() >= 40);
        row(voice, R.id.settings_screen_layout, "Picture orientation").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void homeShowsItsVideoUnderTheToolbarAndItsBarsButtons() throws Exception {
        DeviceHomeActivity home = home(main(), CAMERA, R.id.item_content_layout);
        int screen = home.getWindow().getDecorView().getHeight();
        int[] bar = new int[2], video = new int[2], button = new int[2];
        View toolbar = home.findViewById(R.id.myToolBar), area = home.findViewById(R.id.Video_Area_FrameLayout);
        toolbar.getLocationInWindow(bar);
        area.getLocationInWindow(video);
        assertTrue(video[1] + "", video[1] >= bar[1] + toolbar.getHeight() && video[1] + area.getHeight() <= screen && area.getHeight() >= area.getWidth() / 2 && area.getWidth() >= 700);
        for (int id : new int[]{R.id.RealTimeImage_Play, R.id.snapshot, R.id.take_video, R.id.press_speak, R.id.album}) {
            View v = home.findViewById(id);
            v.getLocationInWindow(button);
            assertTrue(id + "", v.isShown() && v.getWidth() > 40 && v.getHeight() > 40 && button[1] + v.getHeight() <= screen);
        }
        assertFalse(home.findViewById(R.id.full_screen).isShown());   // the demo camera's full-screen button: nothing here handles it
    }

    @Test
    public void shareRowOpensSharingByAccount() throws Exception {
        DeviceHomeActivity home = home(main(), CAMERA, R.id.item_content_layout);
        ((MainCameraFragment) home.currentFragment).myOnOptionsItemSelected(new RoboMenuItem(R.id.carmera_share));
        Activity share = open(ShareCarmeraActivity.class, shadowOf(home).getNextStartedActivity());
        row(share, R.id.share_account_layout, "Share by account").performClick();
        assertEquals(ShareAccountActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }
}
