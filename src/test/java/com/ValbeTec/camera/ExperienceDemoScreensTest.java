/*
 * Exercises the demo ("experience") mode of the camera screens under Robolectric. Each test sets
 * the static demo flag, builds the camera home activity, taps a menu item or view, and then builds
 * whatever activity that screen asked to start, checking its fragments, rows, toasts and the demo
 * camera's state. demoHome builds the home and finds its fragment, follow turns the last start
 * request into a set-up activity, and demoSettings chains the two to reach the settings screen.
 * The demo flag, the spinner property and the demo camera's status live outside any one test, so
 * they are set before each test and put back after it.
 */
package com.ValbeTec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ValbeTec.camera.activity.CameraSettingsActivity;
import com.ValbeTec.camera.activity.Historicalimage;
import com.ValbeTec.camera.activity.OfflineSettingActivity;
import com.ValbeTec.camera.activity.SettingActivity;
import com.ValbeTec.camera.activity.ValbeTecCameraActivity;
import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.ValbeTec.camera.fragment.CloudStorageSetting;
import com.ValbeTec.camera.fragment.LocalStorageSetting;
import com.ValbeTec.camera.fragment.MainCameraFragment;
import com.ValbeTec.camera.fragment.TfCardFragment;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.camera.CameraTestBase;
import com.welvitor.homecare.fragment.wificonfig.WifiConfigStep1;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The demo camera's settings, storage, cloud, album and Wi-Fi wizard screens on the demo data. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceDemoScreensTest {

    /** As the carousel's enter button leaves it (ExperienceCentreTest). */
    @Before
    public void entered() {
        // Static, so it stays set for the rest of the JVM unless online() clears it after the
        // test.
        AppApplication.isExperience = true;
        // a spinner reports its selection with the selected view, after layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Restores the static state that entered() changes, plus the camera status that
     * offlineDemoCameraOpensTheWifiWizard changes, so test order does not matter.
     */
    @After
    public void online() {
        AppApplication.isExperience = false;
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // Status 0 is what the offline test sets to reach the offline settings screen; 1 is the
        // value the other tests expect.
        AppApplication.experience_camera.getCameraState().setStatus(1);
    }

    /**
     * setup() drives the activity through create, start and resume, so the fragment is attached
     * and has its view; the cast fails the test if a different fragment sits in that container.
     */
    static MainCameraFragment demoHome() {
        ValbeTecCameraActivity home = Robolectric.buildActivity(ValbeTecCameraActivity.class).setup().get();
        return (MainCameraFragment) home.getSupportFragmentManager().findFragmentById(R.id.experience_camera_fragment);
    }

    /** Starts the screen the activity asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Returns and removes one start request recorded by the shadow; if the screen started
        // nothing this is null and getComponent throws, failing the test.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the captured intent hands the new activity the same extras a real start
        // would carry.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static CameraSettingsActivity demoSettings() {
        MainCameraFragment camera = demoHome();
        // Calls the fragment's menu handler directly with a fake item, in place of a tap on the
        // settings icon.
        camera.myOnOptionsItemSelected(new RoboMenuItem(R.id.camer_setting));
        return follow(camera.getActivity(), CameraSettingsActivity.class);
    }

    @Test
    public void demoSettingsChangeTheDemoCameraAndRefuseTheNetworkRow() {
        CameraSettingsActivity settings = demoSettings();
        // Labels and row ids are paired by index, so both arrays must keep the same length and
        // order.
        String[] words = {"General", "Network", "Firmware update", "Motion detection", "Local storage", "Picture orientation", "Delete camera"};
        int[] rows = {R.id.settings_base_layout, R.id.settings_network_layout, R.id.settings_upgrade_layout, R.id.settings_motion_layout,
                R.id.settings_localstore_layout, R.id.settings_screen_layout, R.id.settings_delete_layout};
        for (int i = 0; i < rows.length; i++) {
            com.welvitor.homecare.device.CameraPagesRowsTest.row(settings, rows[i], words[i]);
        }
        android.view.View mike = settings.findViewById(R.id.settings_mike_toggle);
        // The toggle must be visible, and its parent row must be at least 40 px tall to be
        // tappable.
        assertTrue(mike.isShown() && ((android.view.View) mike.getParent()).getHeight() >= 40);
        // online() does not reset the volume, so the current value is read first. A volume of 100
        // must become 0 after the click, and any other value, such as 0 or 50, must become 100.
        boolean wasOn = AppApplication.experience_camera.getAudioSetting().getVolume() == 100;
        settings.findViewById(R.id.settings_mike_toggle).performClick();
        assertEquals(wasOn ? 0 : 100, AppApplication.experience_camera.getAudioSetting().getVolume());
        settings.findViewById(R.id.settings_network_layout).performClick();
        // In demo mode the network row shows the no-support toast instead of opening a page.
        assertEquals(settings.getString(R.string.experiencing_center_nosupport), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void demoStorageSettingOpensOnTheDemoCamera() {
        CameraSettingsActivity settings = demoSettings();
        settings.findViewById(R.id.settings_localstore_layout).performClick();
        SettingActivity page = follow(settings, SettingActivity.class);
        // The scope passed in the intent decides which settings fragment comes first; "localstore"
        // must yield LocalStorageSetting.
        assertEquals("localstore", page.scope);
        assertTrue(page.fragments.get(0) instanceof LocalStorageSetting);
        assertTrue(page.fragments.get(0).isAdded());
        com.welvitor.homecare.device.CameraPagesRowsTest.row(page, R.id.camset_local_enable_row, "Record to storage");
        com.welvitor.homecare.device.CameraPagesRowsTest.row(page, R.id.tfcard_universe_setting, "Memory card");
        com.welvitor.homecare.device.CameraPagesRowsTest.row(page, R.id.local_storage_layout_format_tf_card, "Format memory card");
        // No processing indicator may show on the demo data.
        assertTrue(!page.findViewById(R.id.processing_tip).isShown());
        for (int id : new int[]{R.id.set_type, R.id.set_path}) {   // the store-type and NAS-folder rows' arrows
            assertNotNull(((android.widget.ImageView) page.findViewById(id)).getDrawable());
        }
    }

    @Test
    public void demoCloudStorageSettingOpensOnTheDemoCamera() {
        CameraSettingsActivity settings = demoSettings();
        settings.findViewById(R.id.settings_cloudstore_layout).performClick();
        SettingActivity page = follow(settings, SettingActivity.class);
        assertTrue(page.fragments.get(0) instanceof CloudStorageSetting);
        assertTrue(page.fragments.get(0).isAdded());
        android.view.View buy = page.findViewById(R.id.cloud_buy);                 // the demo camera has its setting: no package
        // Without a cloud package the enable row is hidden and only the buy button shows.
        assertTrue(!page.findViewById(R.id.cloud_enable_layout).isShown() && buy.isShown() && buy.getHeight() >= 40);
        com.welvitor.homecare.device.CameraPagesRowsTest.row(page, R.id.cloud_no_pkg, "This camera has no cloud storage package.");
    }

    @Test
    public void demoAlbumShowsPhoneCloudAndTfCardTabs() {
        MainCameraFragment camera = demoHome();
        camera.getView().findViewById(R.id.album).performClick();
        Historicalimage album = follow(camera.getActivity(), Historicalimage.class);
        // Three album pages. Index 2 is the TF-card page, which setCurrentItem(2) below switches
        // to.
        assertEquals(3, album.fragments.size());
        assertTrue(album.fragments.get(2) instanceof TfCardFragment);
        // the demo camera has no cloud plan: the cloud page shows its no-plan panel, filling the page, with the buy button's word
        View pager = album.findViewById(R.id.mainpager), panel = album.findViewById(R.id.cloud_ly_no_buy_info);
        TextView buy = (TextView) album.findViewById(R.id.cloud_ly_no_buy_btn);
        // Equal heights mean the no-plan panel fills the whole pager page.
        assertTrue(panel.isShown() && panel.getHeight() == pager.getHeight() && buy.isShown() && buy.getHeight() > 40);
        assertEquals(album.getString(R.string.album_cloud_buy_plan), buy.getText().toString());
        // Inflated with no parent and no data bound, so a non-null drawable must come from the
        // layout itself.
        assertNotNull(((android.widget.ImageView) View.inflate(album, R.layout.phone_network_image, null).findViewById(R.id.myVeidoView)).getDrawable());   // a cloud cell's video mark, with a plan
        album.viewPager.setCurrentItem(2);   // the TF page: the card's state word, no loading picture beside it
        com.welvitor.homecare.device.CameraPagesRowsTest.row(album.tfCardFragment.getView(), R.id.tfcard_ly_info, album.getString(R.string.dlna_no_tfcard));
        assertTrue(!album.tfCardFragment.getView().findViewById(R.id.processing).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // pixels drawn as on a device
    public void demoAlbumShowsAPhoneRecordingsFirstFrame() throws Exception {
        MainCameraFragment camera = demoHome();
        camera.getView().findViewById(R.id.album).performClick();
        // The intent is read but not yet followed, so the video file can be placed in the
        // directory for the intent's "cid" extra before the album activity is built.
        Intent next = shadowOf(camera.getActivity()).getNextStartedActivity();
        File dir = new File(AppApplication.fileIO.getVideoFileDirectory(next.getStringExtra("cid")));
        dir.mkdirs();
        File video = new File(dir, "homecare-record-2024-05-07-10h15m00s.mp4");
        // An empty file is enough, since the retriever shadow serves the frame by path.
        new FileOutputStream(video).close();
        // The source is only 16x9 pixels. The sample point (400, 225) checked below lies outside
        // it, so the check passes only on a scaled-up bitmap that is red there.
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // Registers the frame at time 0, which is what the first-frame lookup for this path
        // receives.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, frame);   // the recording's first frame, as the decoder gives it
        Historicalimage album = Robolectric.buildActivity(Historicalimage.class, next).setup().get();
        // Builds the grid cell for position 0 straight from the adapter, without a layout pass;
        // the single video file written above is that position.
        final ImageView cell = (ImageView) album.phoneImageFragment.adapter.getView(0, null, album.phoneImageFragment.gridView).findViewById(R.id.grid_item);
        // Polled until the cell holds a bitmap drawable whose pixel at (400, 225) is red.
        CameraTestBase.waitFor(() -> cell.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(400, 225) == Color.RED);
    }

    @Test
    public void offlineDemoCameraOpensTheWifiWizard() {
        // Must be set before demoHome builds the activity, so that the settings item leads to
        // OfflineSettingActivity instead of CameraSettingsActivity.
        AppApplication.experience_camera.getCameraState().setStatus(0);
        MainCameraFragment camera = demoHome();
        camera.myOnOptionsItemSelected(new RoboMenuItem(R.id.camer_setting));
        OfflineSettingActivity offline = follow(camera.getActivity(), OfflineSettingActivity.class);
        offline.findViewById(R.id.offline_network_layout).performClick();
        FragmentActivity wizard = follow(offline, WifiConfigWithUPNP.class);
        assertNotNull(wizard.getSupportFragmentManager().findFragmentById(R.id.container));
        // The wizard's container must hold the first Wi-Fi step, not just any fragment.
        assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WifiConfigStep1);
    }
}
