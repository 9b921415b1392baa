package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.entity.DevHost.LockHost;

import java.util.concurrent.Callable;

import lib.zte.homecare.entity.DevData.Lock.LockCommonSet;
import lib.zte.homecare.entity.Login.SigninInfo;

import org.junit.After;
import org.junit.Before;

import standin.LockServer;

/**
 * A signed-in user with one lock ("lock1", old lock API, served by the LockServer stand-in) on
 * gateway "gw1", as the lock home leaves the app before a lock screen opens.
 */
public abstract class LockTestBase {
    protected LockServer server;
    protected LockHost lock;

    @Before
    public void seedLock() throws Exception {
        com.talletia.smartrouter.RouterStandin.resumeEventBus(); // a delivery an earlier test left queued
        com.talletia.smartrouter.RouterStandin.forgetEarlierScreens(); // and the screens it left open
        new com.welvitor.homecare.view.guideview.GuideView(org.robolectric.RuntimeEnvironment.getApplication()).hide(); // and a first-run tip up on them (never destroyed)
        AppApplication.devHostPresenter.clear(); // and the hosts it listed (an add-lock screen reads them)
        com.talletia.smartlock.request.LockRequestLinks.lockLinks.clear(); // and the new-api locks' links it cached (at its cloud's port)
        System.setProperty("homecare.lock.broadcastHost", "127.0.0.1"); // the gateway search and join ack stay on loopback
        server = new LockServer();
        server.start(0);
        server.lock.addProperty("proxyId", "gw1");
        lock = new LockHost();
        lock.setOid("lock1");
        lock.setOdm("21");
        lock.setAk("lock-ak");
        lock.setUrl(server.url());
        AppApplication.devHostPresenter.getDevHosts().add(lock);
        AppApplication.devHostPresenter.updateUnbindRouterPos();
        AppApplication.deviceId = "lock1";
        AppApplication.proxyId = "gw1";
        AppApplication.isExperience = false;
        AppApplication.signinfo = new Gson().fromJson("{\"username\":\"ann\",\"logon\":true,\"user\":{\"uid\":\"u1\"}}", SigninInfo.class);
        AppApplication.lockCommonSet = new LockCommonSet();
    }

    @After
    public void stopServer() {
        AppApplication.devHostPresenter.getDevHosts().remove(lock);
        AppApplication.devHostPresenter.updateUnbindRouterPos();
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies come back from real sockets). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Adds a next page as the page does and checks that the shown list takes it only on the main
     * thread, once its loading thread hands it on.
     */
    protected static void nextPageJoinsOnTheMainThread(final Callable<Integer> count, Runnable addPage) throws Exception {
        addPage.run();
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, count.call().intValue());   // the grid's list is not changed behind it
        waitFor(() -> count.call() == 2);
    }
}
