package com.welvitor.homecare.camera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.entity.DevHost.CameraHost;
import com.welvitor.homecare.cloud.SignedIn;
import com.welvitor.homecare.utils.MyServerHost;

import java.util.concurrent.Callable;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.volley.MyVolley;
import lib.zte.homecare.volley.ServerAPI;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.CloudServer;

/** A signed-in account owning one online camera "Hall" on the cloud stand-in, listed by the app. */
public abstract class CameraTestBase {
    public static final String OID = "cam0001";
    public static final String CAMERA_JSON = "{oid:'" + OID + "',name:'Hall',type:'C320',"
            + "cameraState:{oid:'" + OID + "',status:1,sdstatus:1,localip:'127.0.1.9',zoneindex:3},"
            + "capAbility:{features:{}},videoSetting:{},storageSetting:{type:'0',triggers:[{id:0,enabled:true,daypart:'00:00:00-23:59:59',weekdays:'1,2,3,4,5,6,7'},"
            + "{id:1,enabled:false,daypart:'08:00:00-18:00:00',weekdays:'1,2'},{id:2,enabled:false,daypart:'18:00:00-23:00:00',weekdays:'6,7'}]},"
            + "motiondetectSetting:{triggers:[{id:0,enabled:true,daypart:'00:00:00-23:59:59',weekdays:'1,2,3,4,5,6,7'},"
            + "{id:1,enabled:false,daypart:'08:00:00-18:00:00',weekdays:'1,2'},{id:2,enabled:false,daypart:'18:00:00-23:00:00',weekdays:'6,7'}]},"
            + "cloudStorageSetting:{},audioSetting:{},autotrackSetting:{}}";
    protected CloudServer cloud;
    protected String user;
    protected Camera camera;
    protected CameraHost host;

    @Before
    public void startCloud() throws Exception {
        com.talletia.smartrouter.RouterStandin.resumeEventBus(); // a delivery an earlier test left queued
        com.talletia.smartrouter.RouterStandin.forgetEarlierScreens(); // and the screens it left open
        SignedIn signedIn = new SignedIn();
        cloud = signedIn.cloud;
        user = signedIn.user;
        cloud.addDevice(user, OID, "C320", "Hall");
        MyPreferenceManager.getInstance().setLastUID(user); // as the login leaves it (LoginDataManager)
        ServerAPI.setHOSTNAME(cloud.url());
        MyServerHost.HOSTNAME = cloud.url();
        if (MyVolley.getInstance() == null) {
            MyVolley.initInstance(RuntimeEnvironment.getApplication());
        }
        // The image loader outlives Robolectric's looper reset: an earlier test's batch delivery (posted 100 ms after an
        // image answer) is dropped with the looper's messages, and the loader, still holding it as pending, then never
        // delivers an image or its error again. Each test gets a new loader (getImageLoader makes it), as a new process.
        MyVolley.getInstance().imageLoader = null;
        camera = camera(CAMERA_JSON);
        host = new CameraHost();
        host.setOid(OID);
        host.setName("Hall");
        host.setResideUserData(camera);
        AppApplication.devHostPresenter.getDevHosts().add(host);
        AppApplication.devHostPresenter.updateUnbindRouterPos();
    }

    @After
    public void stopCloud() {
        AppApplication.devHostPresenter.getDevHosts().clear();
        AppApplication.devHostPresenter.updateUnbindRouterPos();
        cloud.stop();
    }

    public static Camera camera(String json) {
        return new Gson().fromJson(json, Camera.class);
    }

    /** Runs the main looper until cond holds (replies arrive on volley's threads), at most 60 s. */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
