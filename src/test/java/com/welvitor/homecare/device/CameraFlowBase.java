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

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** The device tab with the account's two cameras on the cloud stand-in, and the ways to a camera's home and settings menu. */
public abstract class CameraFlowBase extends DeviceTestBase {
    static final String SECOND = "HN1A12345678902";

    /** The screens a test opened, destroyed after it (they leave the event bus, which outlives a test). */
    static final java.util.List<org.robolectric.android.controller.ActivityController<?>> OPENED = new java.util.ArrayList<>();

    /** No sticky event (e.g. a current camera) left by an earlier test in this JVM. */
    @org.junit.Before
    public void noStickyEvents() {
        de.greenrobot.event.EventBus.getDefault().removeAllStickyEvents();
    }

    @org.junit.After
    public void closeScreens() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished or destroyed by the app
            }
        }
        OPENED.clear();
    }

    /** Opens the screen as the app starts it (the intent it sent). */
    static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        OPENED.add(c);
        return c.setup().get();
    }

    /** The account's two cameras on the cloud stand-in, with their model's abilities. */
    void addCameras() {
        cloud.addDevice(USER, CAMERA, "C320", "Hall");
        cloud.addDevice(USER, SECOND, "C320", "Porch");
        cloud.setAbility("C320", JsonParser.parseString("{type:'C320',features:{sntp:1,wifistrength:1,rtspliveprompt:1,voiceprompt:1,nightvisionmode:1}}").getAsJsonObject());
    }

    /** The main screen with the account's two cameras loaded by the device tab. */
    MainActivity main() throws Exception {
        if (cloud.deviceName(CAMERA) == null) {
            addCameras();
        }
        // the server info the login leaves (its service addresses: the ability host among them)
        AppApplication.setServerInfo(new com.google.gson.Gson().fromJson(call("/api/server-info"), lib.zte.homecare.entity.ServerInfo.class));
        MainActivity main = open(MainActivity.class, new Intent());
        await(() -> loaded(CAMERA) != null && loaded(SECOND) != null);
        return main;
    }

    static Camera loaded(String oid) {
        DevHost h = AppApplication.devHostPresenter.getDevHost(oid);
        return h != null && h.isUserDataOk() && ((Camera) h.getResideUserData()).getCapAbility() != null ? (Camera) h.getResideUserData() : null;
    }

    /** The camera's row in the device tab (its content, or a view of it given by id) opens its home. */
    static DeviceHomeActivity home(MainActivity main, String oid, int view) throws Exception {
        RecyclerView list = main.deviceFragment.recyclerView;
        int pos = AppApplication.devHostPresenter.getAllDeviceList().indexOf(AppApplication.devHostPresenter.getDevHost(oid)) + 1;
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(pos));
        list.getAdapter().bindViewHolder(row, pos);
        row.itemView.findViewById(view).performClick();
        return open(DeviceHomeActivity.class, awaitStarted(DeviceHomeActivity.class));
    }

    /** The camera's home (from its row), whose menu opens the settings menu. */
    static CameraSettingsActivity settingsMenu(MainActivity main, String oid) throws Exception {
        DeviceHomeActivity home = home(main, oid, R.id.item_content_layout);
        ((MainCameraFragment) home.currentFragment).myOnOptionsItemSelected(new RoboMenuItem(R.id.camer_setting));
        return open(CameraSettingsActivity.class, shadowOf(home).getNextStartedActivity());
    }
}
