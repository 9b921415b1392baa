/*
 * Drives the camera's pages in Robolectric and checks each row through row(), which idles the main
 * looper and then requires the row to be shown at a tap's size and to hold its label, also shown.
 * Each test reaches a page through the inherited helpers (main, settingsMenu, home, open, await)
 * and CameraSettingsShownAgainTest.page, taps a row, and reads what it started from the shadow's
 * next started activity or from the latest dialog. Tests that need model features first call
 * addCameras and set that model's abilities on the fake cloud, before the menu is opened.
 */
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
import com.welvitor.homecare.activity.TFCardUniverseSettingActivity;
import com.welvitor.homecare.fragment.GraphicsAndVoiceFragment;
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
        // Searches from the activity's content frame, so activity pages get the same size and
        // label checks as popups and dialogs.
        return row(a.findViewById(android.R.id.content), id, word);
    }

    /** The same for a row of a tab, popup or dialog root. */
    public static View row(View root, int id, String word) {
        shadowOf(android.os.Looper.getMainLooper()).idle();   // laid out after the code showed it
        // findViewById gives null when the id is not under root, which makes the next line throw
        // rather than fail an assertion.
        View row = root.findViewById(id);
        ArrayList<View> words = new ArrayList<>();
        // Collects the views under the row whose text contains word, ignoring case, so a word such
        // as "Hall" also matches a longer label that contains it.
        row.findViewsWithText(words, word, View.FIND_VIEWS_WITH_TEXT);
        // Sizes are in pixels: a row 40 high and 201 wide passes, while one 39 high or only 200
        // wide fails with word as the message.
        assertTrue(word, row.isShown() && row.getHeight() >= 40 && row.getWidth() > 200);
        // Only the first match is checked, so a hidden later copy of the label does not fail the
        // row.
        assertTrue(word, !words.isEmpty() && words.get(0).isShown() && words.get(0).getHeight() > 0);
        // Returns the row so a caller can chain performClick on it.
        return row;
    }

    @Test
    public void menuRowsShowTheirWordsAndOpenTheirPages() throws Exception {
        // The first three rows are only checked here, not tapped.
        CameraSettingsActivity menu = settingsMenu(main(), CAMERA);
        row(menu, R.id.settings_base_layout, "General");
        row(menu, R.id.settings_motion_layout, "Motion detect");
        row(menu, R.id.settings_delete_layout, "Delete camera");
        row(menu, R.id.settings_localstore_layout, "Local storage").performClick();
        // The local storage row starts the shared settings page with the extra "scope" set to
        // "localstore".
        assertEquals("localstore", shadowOf(menu).getNextStartedActivity().getStringExtra("scope"));
    }

    @Test
    public void generalRowsRenameAndRestart() throws Exception {
        SettingActivity base = CameraSettingsShownAgainTest.page(settingsMenu(main(), CAMERA), R.id.settings_base_layout);
        // The name row is found by the camera's current name, "Hall", not by a fixed label.
        row(base, R.id.base_name_layout, "Hall").performClick();
        assertEquals(com.welvitor.homecare.activity.DeviceNameModifyActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
        row(base, R.id.settings_timezone_layout, "Time zone");
        // Restart asks first: the test only checks that a dialog is showing.
        row(base, R.id.restart, "Restart camera").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void localStorageRowsOpenTheMemoryCardPageAndItsFormatDialog() throws Exception {
        addCameras();
        // The model's abilities list card formatting and safe removal, so both card rows are
        // expected on the memory card page.
        cloud.setAbility("C320", com.google.gson.JsonParser.parseString("{type:'C320',features:{sdformat:1,sdremove:1}}").getAsJsonObject());
        SettingActivity local = CameraSettingsShownAgainTest.page(settingsMenu(main(), CAMERA), R.id.settings_localstore_layout);
        row(local, R.id.trigger, "Recording time");
        row(local, R.id.tfcard_universe_setting, "Memory card").performClick();
        // open builds the started activity from its intent, so the card page runs with the extras
        // the local page gave it.
        TFCardUniverseSettingActivity card = open(TFCardUniverseSettingActivity.class, shadowOf(local).getNextStartedActivity());
        row(card, R.id.local_storage_layout_delete_tf_card, "Remove memory card safely");
        assertFalse(card.findViewById(R.id.local_storage_text).isShown());      // the camera formats: no note
        row(card, R.id.local_storage_layout_format_tf_card, "Format memory card").performClick();
        // clearDialog is the card page's popup; its content view is searched directly because it
        // is not part of the activity's view tree.
        View dialog = card.clearDialog.getContentView();
        // Before confirming, only the clear button shows; the progress part, retry and cancel stay
        // hidden.
        assertTrue(dialog.findViewById(R.id.button_clear).isShown() && !dialog.findViewById(R.id.ly_do_clear).isShown());
        assertFalse(dialog.findViewById(R.id.try_again_format).isShown() || dialog.findViewById(R.id.cancel_format).isShown());
        // Confirming switches the popup to its progress state: the bar shows, the tip hides and
        // retry stays hidden while the format runs.
        dialog.findViewById(R.id.button_clear).performClick();
        assertTrue(dialog.findViewById(R.id.tfcard_processbar).isShown() && !dialog.findViewById(R.id.layout_tip).isShown());
        assertFalse(dialog.findViewById(R.id.try_again_format).isShown());
    }

    @Test
    public void cloudStorageRowsOpenTheQualityChoiceTheScheduleAndAPeriod() throws Exception {
        addCameras();
        // The cloudstoragetimepolicy feature and the package for CAMERA are both in place before
        // the page opens.
        cloud.setAbility("C320", com.google.gson.JsonParser.parseString("{type:'C320',features:{cloudstoragetimepolicy:1}}").getAsJsonObject());
        cloud.addCloudPackage(CAMERA, 7, 30);
        SettingActivity page = CameraSettingsShownAgainTest.page(settingsMenu(main(), CAMERA), R.id.settings_cloudstore_layout);
        // The content shows only after the page's data arrives, so the test polls rather than
        // idling once.
        await(() -> page.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.cloud_enable).performClick();              // on: the time and quality rows show
        shadowOf(android.os.Looper.getMainLooper()).idle();
        row(page, R.id.cloud_pkgs_layout, "Packages");
        row(page, R.id.cloud_enable_layout, "Record to the cloud");
        // With a package in force, the no-package note stays hidden.
        assertFalse(page.findViewById(R.id.cloud_no_pkg).isShown());
        row(page, R.id.qualityRelativeLayout, "Video quality").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The quality choice opens as a dialog whose first option reuses the id
        // qualityRelativeLayout; it must be at least 40 pixels high with non-empty radio text.
        View quality = ShadowDialog.getLatestDialog().findViewById(R.id.qualityRelativeLayout);
        assertTrue(quality.isShown() && quality.getHeight() >= 40 && ((android.widget.TextView) quality.findViewById(R.id.radioText)).getText().length() > 0);
        row(page, R.id.trigger, "Recording time").performClick();
        Activity times = open(com.welvitor.homecare.activity.LocalTimeSettingActivity.class, shadowOf(page).getNextStartedActivity());
        row(times, R.id.trigger0, "All day").performClick();                // off: the two periods show
        shadowOf(android.os.Looper.getMainLooper()).idle();
        row(times, R.id.trigger2, "Period 2");
        row(times, R.id.trigger1, "Period 1").performClick();
        // Tapping a period opens TimeSetting for it.
        Activity period = open(com.ValbeTec.camera.activity.TimeSetting.class, shadowOf(times).getNextStartedActivity());
        assertFalse(period.findViewById(R.id.trigger1).isShown());           // the period is off: no times
        // Turning the period on reveals its start and repeat rows once the looper idles.
        period.findViewById(R.id.enable).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        row(period, R.id.trigger1, "Start");
        row(period, R.id.trweek, "Repeat");
    }

    @Test
    public void cloudQualityChoiceStartsOnTheCamerasQualityOfItsListAndClosesOnIt() throws Exception {
        addCameras();
        // The capability list pairs channel 2 with SD and channel 4 with HD, so the quality 4 set
        // below maps to HD, the list's second entry.
        cloud.setAbility("C320", com.google.gson.JsonParser.parseString("{type:'C320',features:{cloudstoragetimepolicy:1,"
                + "videoQualityCapability:[{channel:2,quality:'SD'},{channel:4,quality:'HD'}]}}").getAsJsonObject());
        cloud.settings(CAMERA).getAsJsonObject("cloudStorageSetting").addProperty("quality", 4);   // the camera records in HD
        cloud.addCloudPackage(CAMERA, 7, 30);
        SettingActivity page = CameraSettingsShownAgainTest.page(settingsMenu(main(), CAMERA), R.id.settings_cloudstore_layout);
        await(() -> page.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.cloud_enable).performClick();
        android.widget.TextView quality = (android.widget.TextView) page.findViewById(R.id.qualityText);
        String hd = page.getString(R.string.videoplayer_menu_quality_high);
        // The quality row reads HD's label before the choice is ever opened.
        assertEquals(hd, quality.getText().toString());
        row(page, R.id.qualityRelativeLayout, "Video quality").performClick();
        android.app.Dialog choice = ShadowDialog.getLatestDialog();
        // radioButton2 is the second option, the HD entry, checked because the camera's quality 4
        // matches it.
        assertTrue(choice.isShowing() && ((android.widget.RadioButton) choice.findViewById(R.id.radioButton2)).isChecked());
        assertEquals(hd, quality.getText().toString());   // nothing chosen yet
        choice.findViewById(R.id.qualityRelativeLayout2).performClick();   // HD again: the choice closes
        assertFalse(choice.isShowing());
        // Picking the current quality closes the choice and leaves the label unchanged.
        assertEquals(hd, quality.getText().toString());
    }

    @Test
    public void pictureAndSoundOrientationRowOpensItsChoice() throws Exception {
        SettingActivity voice = CameraSettingsShownAgainTest.page(settingsMenu(main(), CAMERA), R.id.settings_screen_layout);
        View mike = voice.findViewById(R.id.settings_mike_toggle);
        // The mike toggle is checked directly, not through row(), so no label text is required;
        // its parent row must be at least 40 pixels high.
        assertTrue(mike.isShown() && mike.getHeight() > 0 && ((View) mike.getParent()).getHeight() >= 40);
        row(voice, R.id.settings_screen_layout, "Picture orientation").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Idles so the dialog's views are laid out before their sizes are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The page's first fragment is the picture-and-sound fragment that holds screenDialog.
        View choice = ((GraphicsAndVoiceFragment) voice.fragments.get(0)).screenDialog.getContentView();
        for (int id : new int[]{R.id.single_left_icon, R.id.single_right_icon, R.id.single_left_tips, R.id.single_right_tips}) {
            View v = choice.findViewById(id);
            assertTrue(id + "", v.isShown() && v.getHeight() > 0);
        }
        // The right-hand option is labelled as the inverted picture.
        assertEquals(voice.getString(R.string.camera_inverse), ((android.widget.TextView) choice.findViewById(R.id.single_right_tips)).getText().toString());
        // The choice holds only the orientation options, none of the page's speak-mode or mike
        // controls.
        assertTrue(choice.findViewById(R.id.settings_speak_mode) == null && choice.findViewById(R.id.settings_mike_toggle) == null);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void homeShowsItsVideoUnderTheToolbarAndItsBarsButtons() throws Exception {
        // home opens the device home for CAMERA from the main screen.
        DeviceHomeActivity home = home(main(), CAMERA, R.id.item_content_layout);
        int screen = home.getWindow().getDecorView().getHeight();
        int[] bar = new int[2], video = new int[2], button = new int[2];
        View toolbar = home.findViewById(R.id.myToolBar), area = home.findViewById(R.id.Video_Area_FrameLayout);
        toolbar.getLocationInWindow(bar);
        area.getLocationInWindow(video);
        // At xhdpi the 360dp-wide screen is 720 pixels, so 700 wide means nearly full width; the
        // area must also start below the toolbar's bottom, end within the window and be at least
        // half as high as it is wide.
        assertTrue(video[1] + "", video[1] >= bar[1] + toolbar.getHeight() && video[1] + area.getHeight() <= screen && area.getHeight() >= area.getWidth() / 2 && area.getWidth() >= 700);
        for (int id : new int[]{R.id.RealTimeImage_Play, R.id.snapshot, R.id.take_video, R.id.press_speak, R.id.album}) {
            View v = home.findViewById(id);
            v.getLocationInWindow(button);
            // Each bar button must be shown, larger than 40 by 40 pixels, and end within the
            // window height.
            assertTrue(id + "", v.isShown() && v.getWidth() > 40 && v.getHeight() > 40 && button[1] + v.getHeight() <= screen);
        }
        assertFalse(home.findViewById(R.id.full_screen).isShown());   // the demo camera's full-screen button: nothing here handles it
        assertFalse(home.findViewById(R.id.FunctionBar).isShown());   // the demo camera's view choices, likewise
        // Reuses the router toolbox tests' title check on the current fragment's view.
        com.talletia.smartrouter.screens.RouterToolboxScreensTest.whiteTitle(home.currentFragment.getView());
    }

    @Test
    public void shareRowOpensSharingByAccount() throws Exception {
        DeviceHomeActivity home = home(main(), CAMERA, R.id.item_content_layout);
        ((MainCameraFragment) home.currentFragment).myOnOptionsItemSelected(new RoboMenuItem(R.id.carmera_share));
        // The share page is started by the fragment's menu handler, called directly with a fake
        // item rather than through the toolbar.
        Activity share = open(ShareCarmeraActivity.class, shadowOf(home).getNextStartedActivity());
        row(share, R.id.share_account_layout, "Share by account").performClick();
        // The account row starts ShareAccountActivity, compared by class name.
        assertEquals(ShareAccountActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }
}
