package com.welvitor.homecare.device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvitor.homecare.AppApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Scanner;
import java.util.concurrent.Callable;

import lib.zte.homecare.ZTEHomecareSDK;
import standin.CloudServer;

/** The cloud stand-in with a signed-in account, as the app has it behind the login screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTestBase {
    static final String USER = "owner@example.com", OTHER = "friend@example.com", PASSWORD = "Abc12345";
    static final String CAMERA = "HN1A12345678901", LOCK = "HN21LOCK0000001", ROUTER = "HN5E00000000001";
    CloudServer cloud;
    String uid;

    @Before
    public void startCloud() throws Exception {
        com.talletia.smartrouter.RouterStandin.resumeEventBus(); // a delivery an earlier test left queued
        com.talletia.smartrouter.RouterStandin.forgetEarlierScreens(); // and the screens it left open
        System.setProperty("homecare.mdns.interface", "127.0.0.1");   // the Wi-Fi setup's mDNS searches listen on loopback
        cloud = new CloudServer();
        cloud.start(0);
        ZTEHomecareSDK.changeServerHost(cloud.url());
        uid = cloud.addAccount(USER, PASSWORD);
        cloud.addAccount(OTHER, PASSWORD);
        signIn(USER);
        AppApplication.devHostPresenter.clear();
        AppApplication.devHostPresenter.getAllDeviceList().clear();
        com.welvitor.homecare.activity.SmartConfig.CNetConfigManger.instance = null; // an earlier test's add flow left its flag set
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** A token of user from the stand-in (challenge, then the hashed proof). */
    String token(String user) throws Exception {
        String u = URLEncoder.encode(user, "UTF-8");
        JsonObject challenge = call("/api/challenge?username=" + u);
        String proof = sha1(sha1(PASSWORD + challenge.get("salt").getAsString()) + challenge.get("nonce").getAsString());
        return call("/oauth/token?username=" + u + "&password=" + proof).get("access_token").getAsString();
    }

    /** Signs user in and keeps the session as the app does after its login screen. */
    void signIn(String user) throws Exception {
        String token = token(user);
        JsonObject signin = call("/api/signin?access_token=" + token);
        AppApplication.access_token = token;
        AppApplication.UserName = AppApplication.UserNickName = user; // the stand-in's nickname, as the login reads it
        ZTEHomecareSDK.setAccessToken(token);
        java.lang.reflect.Field f = AppApplication.class.getField("signinfo");
        f.set(null, new Gson().fromJson(signin, f.getType()));
        ZTEHomecareSDK.setSigninfo(AppApplication.signinfo);
        com.welvitor.homecare.data.MyPreferenceManager.getInstance().setLastUID(AppApplication.signinfo.getUsername());
    }

    /** The stand-in's answer to path (its "result"). */
    JsonObject call(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.url() + path).openConnection();
        InputStream in = c.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("result");
    }

    static String sha1(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
            b.append(String.format("%02x", x & 0xff));
        }
        return b.toString();
    }

    /** Runs the main looper until cond holds (the app's requests answer on their own threads). */
    static void await(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 6000 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", cond.call());
    }

    /** The next activity of class cls started from anywhere in the app, waiting for it. */
    static Intent awaitStarted(final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
