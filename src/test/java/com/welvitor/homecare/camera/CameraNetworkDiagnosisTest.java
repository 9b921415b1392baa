/*
 * Takes a camera from its home page to the network diagnosis screen and runs a diagnosis there.
 * The test launches DeviceHomeActivity through its static starter and checks the offline help
 * link. Tapping the link must start NetworkDiagnActivity carrying the camera with the test's OID.
 * It then serves the speed test locally on port 18080, seeds the camera's diagnose result in the
 * cloud settings and makes Wi-Fi the active network. Last, it taps the radar and polls until the
 * result rows turn normal.
 */
package com.welvitor.homecare.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonParser;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.entity.NetworkDiagnResultItem;
import com.welvitor.homecare.fragment.MainCameraFragment;
import com.welvitor.homecare.ui.networkdiagn.NetworkDiagnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import standin.CloudServer;

/** The camera home's way to the network diagnosis, and the phone's speed test there. */
@RunWith(RobolectricTestRunner.class)
public class CameraNetworkDiagnosisTest extends CameraTestBase {

    @Test
    public void cameraHomeOpensTheNetworkDiagnosisWhosePhoneSpeedTestPasses() throws Exception {
        // The starter only records an intent on the application; the next line builds the page
        // from that recorded intent, so the page gets exactly the extras a real launch would
        // carry.
        DeviceHomeActivity.startCamerHomeActivity(RuntimeEnvironment.getApplication(), OID, host.getBaseFragment());   // as its list row does
        DeviceHomeActivity page = Robolectric.buildActivity(DeviceHomeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Idling the main looper runs the fragment setup the page posted, so currentFragment is
        // set before it is cast and read.
        shadowOf(Looper.getMainLooper()).idle();
        MainCameraFragment home = (MainCameraFragment) page.currentFragment;
        assertEquals(View.VISIBLE, home.offlineHelpView.getVisibility());
        assertEquals(page.getString(R.string.zhc_goto_net_check), home.offlineHelpView.getText().toString());
        home.offlineHelpView.performClick();
        Intent diagnosis = shadowOf(page).getNextStartedActivity();
        assertEquals(NetworkDiagnActivity.class.getName(), diagnosis.getComponent().getClassName());
        assertEquals(OID, ((Camera) diagnosis.getSerializableExtra(NetworkDiagnActivity.INPUT_CAMERA)).getOid());

        // the speed test's server, as res/raw/request_url names it; the camera reports its own result to the cloud
        CloudServer speedTestHost = new CloudServer();
        speedTestHost.start(18080);
        try {
            // The result is put into the cloud settings before the diagnosis screen exists, so it
            // is already there when the camera is asked; edtime is the current time in
            // milliseconds multiplied by 1000.
            cloud.settings(OID).add("diagnoseResult", JsonParser.parseString("{edstatus:2,wantype:1,speed:1000,rssi:-50,falsecca:10,"
                    + "edtime:" + System.currentTimeMillis() * 1000 + "}"));
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A connected Wi-Fi network is made the active one before the screen is built, so the
            // diagnosis sees the phone online.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            final NetworkDiagnActivity screen = Robolectric.buildActivity(NetworkDiagnActivity.class, diagnosis).setup().get();
            screen.radarTopView.performClick();
            // Exactly one command to the camera marks the end of the speed test; a second command
            // would never satisfy this wait.
            waitFor(() -> cloud.commands(OID).size() == 1);             // the speed test is done, the camera is asked
            waitFor(() -> {
                // Each poll advances the main looper by up to ten seconds, so delayed UI updates
                // from the diagnosis get to run between checks.
                ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
                return screen.resultAdapter.items.get(2).getStatus() == NetworkDiagnResultItem.STATUS_NORMAL;
            });
            assertEquals(NetworkDiagnResultItem.STATUS_NORMAL, screen.resultAdapter.items.get(0).getStatus());   // the phone's network
        } finally {
            // Stopping in finally frees port 18080 even when an assertion fails, so a later test
            // can bind it again.
            speedTestHost.stop();
        }
    }
}
