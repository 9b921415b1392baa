package com.welvitor.homecare.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraDlagnoslsLogActivity;
import com.welvitor.homecare.cloud.SignedIn;
import com.welvitor.homecare.utils.Utils;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.volley.ServerAPI;
import lib.zte.homecare.znative.CylaRo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.shadows.ShadowQiniuAutoZone;

/** The three-step LAN camera diagnosis (network, search, analysis) with a camera on this machine. */
@RunWith(RobolectricTestRunner.class)
public class LanCameraDiagnosisTest {
    /**
     * A fresh session for each test.
     */
    SignedIn s;

    @Before
    public void setUp() throws Exception {
        s = new SignedIn();
        s.addCamera("cam1");
        AppApplication.devHostPresenter.updateUnbindRouterPos();   // as the device tab leaves it
        ServerAPI.setHOSTNAME(s.cloud.url());   // the camera's server, as the device list leaves it
        // Upload host of the shadowed upload zone, so uploads land in the local cloud.
        ShadowQiniuAutoZone.upHost = "127.0.0.1:" + s.cloud.port();
        // Cleared in tearDown, because system properties outlive the test.
        System.setProperty("homecare.diagnosis.pingHost", "127.0.0.1");
        DiagnosisScreensTest.onWifi();
    }

    @After
    public void tearDown() {
        System.clearProperty("homecare.diagnosis.pingHost");
        s.cloud.stop();
    }

    /** Starts the diagnosis of the offline camera cam1 and waits until its network step is done. */
    CameraDlagnoslsLogActivity startDiagnosis() throws Exception {
        Camera camera = new Gson().fromJson("{oid:'cam1',type:'C320',cameraState:{oid:'cam1',status:0}}", Camera.class);
        CameraDlagnoslsLogActivity a = Robolectric.buildActivity(CameraDlagnoslsLogActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), CameraDlagnoslsLogActivity.class).putExtra("Camera", camera)).setup().get();
        a.textStart.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the opening animation starts the task
        until(() -> a.trigger2.getVisibility() == View.VISIBLE);   // the ping answered
        return a;
    }

    static void until(Callable<Boolean> done) throws Exception {
        // Up to 1200 rounds of 50 ms, about 60 s of real time; each round also runs the
        // main-looper tasks that are due, so UI updates arrive.
        for (int i = 0; i < 1200 && !done.call(); i++) {
            Thread.sleep(50);
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition met in the last round still passes and a
        // timeout fails with "timed out".
        assertTrue("timed out", done.call());
    }

    @Test
    public void threeStepsFetchTheCamerasLogAndUploadIt() throws Exception {
        // The camera sends both lines as soon as it is searched.
        new LanCamera("cam1", "C320", "[network]\n", "wifi rssi=-50\n");
        CameraDlagnoslsLogActivity a = startDiagnosis();
        until(() -> a.trigger3.getVisibility() == View.VISIBLE);   // the camera answered the search
        assertEquals(a.getString(R.string.zhc_connect_search_dev_ok_tip), a.text2.getText().toString());
        ShadowLooper.idleMainLooper(181, TimeUnit.SECONDS);   // the log window closes 180 s after the last packet
        until(() -> a.layoutResult.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.zhc_connect_analyzing_data_ok), a.text3.getText().toString());
        String[] info = a.textInfo.getText().toString().split("\n");
        assertEquals(a.getString(R.string.zhc_connect_over_tip), info[0]);
        // The second info line is the file name: syslog, the oid, 14 digits, then .log.
        assertTrue(info[1], info[1].matches("syslog\\.cam1\\.\\d{14}\\.log"));
        // The upload holds both lines joined in order.
        assertEquals("[network]\nwifi rssi=-50\n", s.cloud.upload(info[1]));
        List<JsonObject> cmds = s.cloud.commands("cam1");
        // The last command sent to cam1 carries the uploaded file's URL under /rsc/.
        assertEquals(s.cloud.url() + "/rsc/" + info[1], cmds.get(cmds.size() - 1).get("url").getAsString());
        // After success the retry text shows the zhc_connect_qq string.
        assertEquals(a.getString(R.string.zhc_connect_qq), a.textReTry.getText().toString());
    }

    @Test
    public void aLogStillComingAfterThreeMinutesIsFetchedWhole() throws Exception {
        // Only the first line goes out on the search; the others are sent by hand through
        // send(String).
        LanCamera camera = new LanCamera("cam1", "C320", "[network]\n");
        CameraDlagnoslsLogActivity a = startDiagnosis();
        until(() -> a.trigger3.getVisibility() == View.VISIBLE);
        // The file the receive task writes lines into as they arrive.
        File log = new File(a.recvTask.logFilePath);
        ShadowLooper.idleMainLooper(170, TimeUnit.SECONDS);
        // A second line at 170 s, before the 180 s window ends, has to keep the window open.
        camera.send("wifi rssi=-50\n");
        until(() -> read(log).endsWith("rssi=-50\n"));
        ShadowLooper.idleMainLooper(170, TimeUnit.SECONDS);   // 340 s after the first line, 170 s after the last
        Thread.sleep(6000);   // longer than the task's 5 s wait for a packet
        camera.send("wifi channel=6\n");
        // Either the line arrives or the screen has already finished; the content check at the end
        // tells which.
        until(() -> read(log).endsWith("channel=6\n") || a.layoutResult.getVisibility() == View.VISIBLE);
        // Then the window closes 181 s after the last line.
        ShadowLooper.idleMainLooper(181, TimeUnit.SECONDS);
        until(() -> a.layoutResult.getVisibility() == View.VISIBLE);
        String[] info = a.textInfo.getText().toString().split("\n");
        // All three lines must be in the upload, in order.
        assertEquals("[network]\nwifi rssi=-50\nwifi channel=6\n", s.cloud.upload(info[1]));
    }

    static String read(File f) throws Exception {
        // Reads and decodes the whole file as UTF-8 on every call.
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void wifiGoingOffWhileSearchingFailsTheSearchAndStopsTheTask() throws Exception {
        CameraDlagnoslsLogActivity a = startDiagnosis();   // no camera answers
        // A wifi-disabled broadcast arrives while the search is running.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        // Delivers the broadcast on the main looper.
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.cloud_net_error), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.zhc_connect_search_dev_err_tip), a.text2.getText().toString());
        assertEquals(View.VISIBLE, a.layoutResult.getVisibility());
        // The task reference is cleared once it stops.
        assertNull(a.recvTask);
    }

    /**
     * The camera's side of the search: hears the app's search on the group of R.raw.coverity_message
     * (port 8889), Blowfish-encrypted with its web password, and sends its log, one line a packet
     * encrypted with the diagnosis key, to the ip:port the search names. Hex text ends each packet with "\n".
     */
    static class LanCamera extends Thread {
        /**
         * Opened on port 8889 when the object is built, before the thread starts.
         */
        final MulticastSocket socket = new MulticastSocket(8889);
        final String oid, webPwd, logKey;
        final String[] log;
        /**
         * volatile because run writes them on the camera thread and send(String) reads them from
         * the test thread.
         */
        volatile InetAddress app;
        volatile int appPort;

        LanCamera(String oid, String type, String... log) throws Exception {
            this.oid = oid;
            this.log = log;
            // Both keys come from the same CylaRo instance the app side uses.
            webPwd = CylaRo.getInstence().getWebPwd(type, oid);
            logKey = CylaRo.getInstence().getBlowfishKey();
            // The group address is the "DiagnoslsLogRecvTask" value of the raw JSON resource.
            socket.joinGroup(InetAddress.getByName(new JSONObject(Utils.readRawFile(R.raw.coverity_message)).getString("DiagnoslsLogRecvTask")));
            // A daemon, so a camera that never hears a search does not keep the JVM alive.
            setDaemon(true);
            // Started in the constructor, so the camera is listening as soon as the object exists.
            start();
        }

        @Override
        public void run() {
            try {
                DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                // Waits for a single search packet only; after it the socket is closed.
                socket.receive(p);
                // The packet is hex text of Blowfish output under the web password; decrypted, the
                // whole string must read "oid:<oid>;ip:<ip>;port:<port>;", because matches() needs
                // a full match.
                String search = blowfish(Cipher.DECRYPT_MODE, webPwd, new String(p.getData(), 0, p.getLength(), "UTF-8"));
                Matcher m = Pattern.compile("oid:" + oid + ";ip:([^;]+);port:(\\d+);").matcher(search);
                // A search for another oid, or in another shape, sends nothing; app and appPort
                // are set before the first send.
                for (int i = 0; m.matches() && i < log.length; i++) {
                    app = InetAddress.getByName(m.group(1));
                    appPort = Integer.parseInt(m.group(2));
                    send(socket, log[i]);
                }
            } catch (Exception e) {
                // Any failure, such as a bad packet or a failed decryption, is only printed; the
                // test then fails on its own wait.
                e.printStackTrace();
            } finally {
                // Closing the multicast socket ends the listening side; later lines go out through
                // the fresh socket of send(String).
                socket.close();
            }
        }

        /** Sends one more log line to the app that searched. */
        void send(String line) throws Exception {
            // A fresh unbound socket, because the multicast socket is closed once run finishes; it
            // needs app and appPort, so it only works after a search has been answered.
            try (DatagramSocket out = new DatagramSocket()) {
                send(out, line);
            }
        }

        void send(DatagramSocket out, String line) throws Exception {
            // Uppercase hex, two characters per byte, plus "\n"; "wifi rssi=-50\n" is 14 bytes,
            // padded to 16, so 32 hex characters and a newline.
            byte[] b = (blowfish(Cipher.ENCRYPT_MODE, logKey, line) + "\n").getBytes("UTF-8");
            out.send(new DatagramPacket(b, b.length, app, appPort));
        }

        static String blowfish(int mode, String key, String text) throws Exception {
            // ECB with PKCS5 padding, so the output is always whole 8-byte blocks.
            Cipher c = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            // The key is the UTF-8 bytes of the key string itself.
            c.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish"));
            if (mode == Cipher.DECRYPT_MODE) {
                // Reads two hex characters per byte; text.length() / 2 truncates, so an odd
                // trailing character is ignored.
                byte[] in = new byte[text.length() / 2];
                for (int i = 0; i < in.length; i++) {
                    in[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
                }
                return new String(c.doFinal(in), "UTF-8");
            }
            StringBuilder hex = new StringBuilder();
            for (byte x : c.doFinal(text.getBytes("UTF-8"))) {
                // x & 0xff keeps the byte unsigned, so -1 prints as FF rather than a sign-extended
                // value.
                hex.append(String.format("%02X", x & 0xff));
            }
            return hex.toString();
        }
    }
}
