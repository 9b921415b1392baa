package com.welvitor.homecare.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvitor.homecare.AppApplication;

import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Scanner;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.Login.SigninInfo;
import lib.zte.homecare.entity.ServerInfo;
import lib.zte.homecare.volley.ServerAPI;
import standin.CloudServer;

/** The cloud stand-in with one signed-in account, the SDK pointed at it (as a login leaves it). */
public class SignedIn {
    public final CloudServer cloud = new CloudServer();
    public final String user = "alice@example.com";
    public String token;
    /** The SDK's and app's sign-in state before this one; close() puts it back. */
    final Object[] before = {ServerAPI.HOSTNAME, ZTEHomecareSDK.serverInfo, ZTEHomecareSDK.signinInfo, ZTEHomecareSDK.accessToken,
            AppApplication.access_token, AppApplication.UserName, AppApplication.signinfo};

    public SignedIn() throws Exception {
        cloud.start(0);
        cloud.addAccount(user, "Secret123");
        JsonObject c = get("/api/challenge?username=" + user);
        String proof = sha1(sha1("Secret123" + c.get("salt").getAsString()) + c.get("nonce").getAsString());
        token = get("/oauth/token?username=" + user + "&password=" + proof).get("access_token").getAsString();
        Gson gson = new Gson();
        ZTEHomecareSDK.changeServerHost(cloud.url());
        ZTEHomecareSDK.setServerInfo(gson.fromJson(get("/api/server-info"), ServerInfo.class));
        SigninInfo info = gson.fromJson(get("/api/signin?access_token=" + token), SigninInfo.class);
        ZTEHomecareSDK.setSigninfo(info);
        ZTEHomecareSDK.setAccessToken(token);
        AppApplication.access_token = token;
        AppApplication.UserName = AppApplication.UserNickName = user; // the stand-in's nickname, as the login reads it
        AppApplication.class.getField("signinfo").set(null, info);
        AppApplication.devHostPresenter.clear();
    }

    /** Another account of this cloud (added with password) signed in instead, as logging in as it leaves the app; answers its token. */
    public String signInAs(String other, String password) throws Exception {
        cloud.addAccount(other, password);
        token = null;
        JsonObject c = get("/api/challenge?username=" + other);
        token = get("/oauth/token?username=" + other + "&password=" + sha1(sha1(password + c.get("salt").getAsString())
                + c.get("nonce").getAsString())).get("access_token").getAsString();
        ZTEHomecareSDK.setAccessToken(token);
        AppApplication.access_token = token;
        AppApplication.UserName = AppApplication.UserNickName = other;
        return token;
    }

    /** Stops the cloud and gives the SDK and the app back the sign-in state they had before. */
    public void close() {
        cloud.stop();
        ServerAPI.HOSTNAME = (String) before[0];
        ZTEHomecareSDK.serverInfo = (ServerInfo) before[1];
        ZTEHomecareSDK.signinInfo = (SigninInfo) before[2];
        ZTEHomecareSDK.accessToken = (String) before[3];
        AppApplication.access_token = (String) before[4];
        AppApplication.UserName = (String) before[5];
        AppApplication.signinfo = (SigninInfo) before[6];
    }

    /** A camera of the account, in the app's device list as the device tab leaves it. */
    public void addCamera(String oid) throws Exception {
        cloud.addDevice(user, oid, "camera", "Hall");
        AppApplication.devHostPresenter.updataMenuItemView(new Gson().fromJson(get("/api/list-hosts"),
                com.welvitor.homecare.entity.DevHost.DevHostsNew.class), false);
    }

    /** A GET on the stand-in as the signed-in account; answers the "result" object. */
    public JsonObject get(String pathAndQuery) throws Exception {
        String sep = pathAndQuery.contains("?") ? "&" : "?";
        InputStream in = new URL(cloud.url() + pathAndQuery + (token == null ? "" : sep + "access_token=" + token)).openStream();
        try {
            JsonObject o = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            return o.has("result") ? o.getAsJsonObject("result") : o;
        } finally {
            in.close();
        }
    }

    /** Runs the main looper until the condition holds (cloud replies arrive on other threads). */
    public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        org.junit.Assert.assertTrue("timed out", done.call());
    }

    static String sha1(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
            b.append(String.format("%02x", x & 0xff));
        }
        return b.toString();
    }
}
