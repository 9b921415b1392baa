/*
 * Collects a camera's log in the background. A ping checks that WiFi reaches an outside host, a
 * multicast socket announces the phone to the camera with an encrypted search message, and the
 * camera's hex-encoded Blowfish log lines are decrypted into a local file until the stream goes
 * quiet; the file is then uploaded. Each step reports a DiagnosisStateEnum through publishProgress
 * as a pair {state ordinal, close flag}. onProgressUpdate passes the state to the listener in the
 * Diagnosisinformation and calls close() when the flag is 1. onPreExecute takes the multicast lock
 * and registers the WiFi receiver; close() releases both and sets stopped, which ends every wait
 * loop on the background thread.
 */
package com.welvitor.homecare.utils.diagnosis.cameraNetwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.CoverityUtil;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.UploadFileUtils;
import com.welvitor.homecare.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketPermission;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;

import lib.zte.homecare.znative.CylaRo;
import lib.zte.router.business.WiFiManage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志获取下载
 */

public class DiagnosisLogRecvTask
    extends AsyncTask<Diagnosisinformation, Integer, Boolean> {

    public final String tag = DiagnosisLogRecvTask.class.getSimpleName();

    /**
     * Largest datagram read at once; the receive buffer has one spare byte beyond it.
     */
    public final int packetSize = 2048;

    /**
     * Each receive() waits at most 5 s, and the resulting SocketTimeoutException lets the loops
     * check stopped and their counters.
     */
    public final int socketTimeout = 5000;

    /**
     * Three minutes without any packet ends reception and counts as a complete log.
     */
    public final int receiveTimeout = 180000;

    /**
     * Used as the close flag in progress pairs: 1 makes onProgressUpdate close the task, while 0
     * only notifies.
     */
    public final int constantOne = 1;

    /**
     * Also the index of the state ordinal in each progress pair and of the argument in
     * doInBackground.
     */
    public final int constantZero = 0;

    /**
     * Starting port for the local socket; openSocket moves it upward past ports that are in use.
     */
    public int listenPort = 8890;

    /**
     * Set in doInBackground from the first argument; it supplies the oid, the camera type and the
     * listener.
     */
    public Diagnosisinformation info;

    /**
     * Null until the first valid packet arrives; later steps use the file's existence to tell a
     * search failure from a receive failure.
     */
    public String logFilePath;

    public String logFileName;

    /**
     * Decrypts incoming log packets with the key from CylaRo.getBlowfishKey(); the search message
     * instead uses a key looked up by camera type and oid.
     */
    public final BlowfishECB cipher =
        new BlowfishECB(CylaRo.getInstence().getBlowfishKey());

    public BroadcastReceiver wifiReceiver;

    public MulticastSocket socket;

    public WifiManager.MulticastLock multicastLock;

    /**
     * Result slot polled by uploadFile: "" while pending, the URL on success, and null on failure.
     */
    public String uploadedUrl = "";

    /**
     * Set by close(); every loop on the background thread exits once it is true.
     */
    public boolean stopped;

    /**
     * Puts the log under a diagnosis folder in the library directory, creating the folder if
     * needed. Only the path is set here; the caller creates the file.
     */
    private void prepareLogFile(String name) {
        try {
            File directory = new File(
                AppApplication.fileIO.getLibraryFileDirectory()
                    + "/homecareDiagnosls/");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            logFilePath = directory.getAbsolutePath() + "/" + name;
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the encrypted search message for multicast discovery.
     */
    private String
        encryptSearchMessage(MulticastSocket socket) {
        String payload = "";
        try {
            String key = CylaRo.getInstence().getWebPwd(info.getcType(), info.getOid());
            BlowfishECB cipher = new BlowfishECB(key);
            // The clear text has the form "oid:<oid>;ip:<phone IP>;port:<listenPort>;" and tells
            // the camera where to send its log.
            payload = "oid:" + info.getOid() + ";" + "ip:"
                + WiFiManage.getInstance().getStringIPAddress() + ";" + "port:"
                + listenPort + ";";
            LogUtils.logd(tag, "data:" + payload);
            payload = cipher.encrypt(payload);
            LogUtils.logd(tag, "data:" + payload);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return payload;
    }

    /**
     * Notifies the listener when one is attached and closes the task on request; errors are only
     * printed, so a listener failure never reaches the caller.
     */
    private void dispatchState(DiagnosisStateEnum state,
        boolean closeSelf) {
        try {
            if (info != null
                && info.getDiagnosisListen() != null) {
                info.getDiagnosisListen()
                    .diagnosisState(state);
            }
            if (closeSelf) {
                close();
            }
        } catch (Exception ignored) {
            if (LogSwitch.isLogOn) {
                ignored.printStackTrace();
            }
        }
    }

    private String buildLogFileName(String oid) {
        SimpleDateFormat df =
            new SimpleDateFormat("yyyyMMddHHmmss");
        // Uses local time to the second, giving names such as syslog.<oid>.<14 digits>.log; two
        // runs in the same second share a name.
        String dateStr = df.format(System.currentTimeMillis());
        return "syslog." + oid + "." + dateStr + ".log";
    }

    /**
     * Tries port, port + 1 and so on until one binds, so a busy 8890 gives 8891; the port actually
     * bound is recorded in listenPort. A stop while trying returns null.
     */
    private MulticastSocket openSocket(int port) {
        MulticastSocket socket = null;
        while (!stopped) {
            try {
                socket = new MulticastSocket(port);
                break;
            } catch (IOException ignored) {
                if (LogSwitch.isLogOn) {
                    ignored.printStackTrace();
                }
                port++;
            }
        }
        listenPort = port;
        return socket;
    }

    private boolean checkNetwork() {
        boolean ok = false;
        // Without a WiFi connection no ping runs and the check fails.
        if (WiFiManage.getInstance()
            .isWifiConnected()) {
            InputStream in = null;
            try {
                // Sends three echo requests with a 20 s deadline; the host comes from the
                // homecare.diagnosis.pingHost system property when it is set, otherwise from the
                // default shown.
                Process p =
                    Runtime.getRuntime()
                        .exec("ping -c " + 3 + " -w 20 " + System.getProperty("homecare.diagnosis.pingHost", "www.baidu.com"));
                in = p.getInputStream();
                BufferedReader bf =
                    new BufferedReader(
                        new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line;
                // Output is drained before waitFor so the process cannot block on a full pipe; the
                // lines are only logged.
                while ((line = bf.readLine()) != null) {
                    sb.append(line);
                    NewLog.debug("tltest", line);
                }
                // Exit status 0 from ping means at least one reply arrived.
                if (p.waitFor() == 0) {
                    ok = true;
                }
            } catch (IOException ignored) {
                if (LogSwitch.isLogOn) {
                    ignored.printStackTrace();
                }
            } catch (InterruptedException ignored) {
                if (LogSwitch.isLogOn) {
                    ignored.printStackTrace();
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                        if (LogSwitch.isLogOn) {
                            ignored.printStackTrace();
                        }
                    }
                }
            }
        }
        if (ok) {
            publishProgress(new Integer[] {
                DiagnosisStateEnum.STATE_NET_OK.ordinal(), constantZero
            });
        } else {
            // A failed check sends flag 1, so onProgressUpdate closes the task.
            publishProgress(new Integer[] {
                DiagnosisStateEnum.STATE_NET_FAULT.ordinal(), constantOne
            });
        }
        return ok;
    }

    /**
     * Accepts a packet when its text decrypts to something non-empty under the packet key; bad
     * hex, a wrong key or bad padding throw into the catch and make it invalid.
     */
    private boolean isValidPacket(byte[] buffer, int size) {
        try {
            int dataSize = size;
            // A trailing newline is not part of the hex: 17 bytes ending in '\n' leave 16 hex
            // characters, which is one 8-byte Blowfish block.
            if (buffer[size - 1] == '\n') {
                dataSize = size - 1;
            }
            int decryptSize = dataSize;
            int decryptVal = decryptSize % 2;
            int decryptOffset = 0;
            if (decryptVal != 0) {
                decryptOffset = 1;
            }
            String decrypted =
                cipher.decrypt(
                    new String(buffer, decryptOffset, decryptSize));
            if (!TextUtils.isEmpty(decrypted)) {
                return true;
            }
        } catch (Exception ignored) {
            if (LogSwitch.isLogOn) {
                ignored.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Called from onPreExecute and registered on the application context, so close() can
     * unregister it there.
     */
    private void registerWifiReceiver() {
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        wifiReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    NetworkInfo netinfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // A completed connection is only logged with its SSID.
                    if (netinfo != null && netinfo.getState() == NetworkInfo.State.CONNECTED) {
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo w = wifiManager.getConnectionInfo();
                        NewLog.debug(tag, "连接到WIFI " + w.getSSID());

                    }
                }
                if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                    // Turning WiFi off ends the diagnosis: the listener gets
                    // STATE_NET_LISTEN_ERROR and the task closes, which stops the background
                    // loops.
                    if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                        dispatchState(DiagnosisStateEnum.STATE_NET_LISTEN_ERROR, true);
                        NewLog.debug(tag, "WIFI关闭");

                    }
                    if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                        NewLog.debug(tag, "WIFI开启");

                    }
                }
            }
        };
        AppApplication.getAppContext().registerReceiver(wifiReceiver, wifiFilter);

    }

    /**
     * Returns true only when a valid packet started a log file and reception later ended by
     * silence rather than by close().
     */
    private boolean searchAndReceive() {
        String messageToSearch = "";
        byte[] buffer = new byte[packetSize + constantOne];
        try {
            // The clear search text comes from a JSON raw resource under the key shown; if reading
            // or parsing fails, it stays "".
            messageToSearch =
                new JSONObject(
                    Utils.readRawFile(R.raw.coverity_message))
                    .getString("DiagnoslsLogRecvTask");
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        DatagramPacket packet = null;
        FileOutputStream fos = null;
        // The sender is given the search text, port 8889 and the encrypted payload, and runs on
        // its own thread. Its close() is called after the first valid packet and again in finally.
        UdpSendRunnable runnable =
            new UdpSendRunnable(socket, messageToSearch, 8889,
                encryptSearchMessage(socket));
        boolean pass = false;
        try {
            socket = openSocket(listenPort);
            if (socket != null) {
                // The 5 s timeout turns each silent wait into a SocketTimeoutException, so the
                // loops can check stopped and count attempts.
                socket.setSoTimeout(socketTimeout);
                new Thread(runnable).start();
                packet = new DatagramPacket(buffer, packetSize);
                long lastReceiveTime = 0;
                // Every receive counts, valid or not. After six attempts without a valid packet
                // (about 30 s if all time out), the search is reported as failed with flag 1.
                for (int count = 0; !stopped; count++) {
                    if (count > 5) {
                        NewLog.debug("TAG",
                            "STATE_SEARCH_ERROR");
                        publishProgress(new Integer[] {
                            DiagnosisStateEnum.STATE_SEARCH_FAULT.ordinal(), constantOne
                        });
                        // Pauses after each final state give the listener time to show it before
                        // the next step or close.
                        Thread.sleep(1000);
                        break;
                    } else {
                        try {
                            socket.receive(packet);
                            NewLog.debug(tag, new String(buffer));
                            if (isValidPacket(buffer, packet.getLength())) {
                                // The file is created only on the first valid packet, so its
                                // existence shows that the camera answered.
                                prepareLogFile(logFileName);
                                lastReceiveTime =
                                    System.currentTimeMillis();
                                try {
                                    File file = new File(logFilePath);
                                    CoverityUtil.checkPermission(
                                        new FilePermission(
                                            file.getName(), "delete"));
                                    file.createNewFile();
                                    fos = new FileOutputStream(file);
                                } catch (IOException e) {
                                    if (LogSwitch.isLogOn) {
                                        e.printStackTrace();
                                    }
                                }
                                // STATE_SEARCH_OK goes out with flag 0, so the task keeps running.
                                publishProgress(new Integer[] {
                                    DiagnosisStateEnum.STATE_SEARCH_OK.ordinal(),
                                    constantZero
                                });
                                if (fos != null) {
                                    // The first packet belongs to the log and is written too.
                                    writePacket(buffer,
                                        packet.getLength(), fos);
                                }
                                runnable.close();
                                NewLog.debug(tag, "STATE_SEARCH_OK");
                                break;
                            }
                        } catch (SocketTimeoutException e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                    }
                }
                // True only after a valid packet created the file; a null path makes fileIsExists
                // return false.
                if (fileIsExists(logFilePath)) {
                    while (!stopped) {
                        try {
                            socket.receive(packet);
                            // Every arrival resets the silence clock, even a packet that
                            // writePacket cannot decrypt.
                            lastReceiveTime = System.currentTimeMillis();
                            if (fos != null) {
                                writePacket(buffer,
                                    packet.getLength(), fos);
                            }
                        } catch (SocketTimeoutException e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                        // Checked after each receive or timeout, so the end comes up to one socket
                        // timeout after 180 s of silence.
                        if (System.currentTimeMillis()
                            - lastReceiveTime > receiveTimeout) {
                            publishProgress(new Integer[] {
                                DiagnosisStateEnum.STATE_RECV_OK.ordinal(), constantZero
                            });
                            Thread.sleep(1000);
                            NewLog.debug(tag,
                                "STATE_RECV_OK");
                            break;
                        }
                    }
                    // A close() during reception makes this step count as failed.
                    pass = !stopped;
                }
            }
        } catch (Exception e) {
            // Any other error, including an interrupted sleep or a closed socket, is reported as a
            // search failure when no file exists yet and as a receive failure otherwise, both with
            // flag 1.
            try {
                if (!fileIsExists(logFilePath)) {
                    publishProgress(new Integer[] {
                        DiagnosisStateEnum.STATE_SEARCH_FAULT.ordinal(), constantOne
                    });
                } else {
                    publishProgress(new Integer[] {
                        DiagnosisStateEnum.STATE_RECV_FAULT.ordinal(), constantOne
                    });
                }
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                if (LogSwitch.isLogOn) {
                    e1.printStackTrace();
                }
            }
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        } finally {
            // Stops the sender on every path.
            runnable.close();
        }
        // The log file stream is closed only after both loops have ended.
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException ignored) {
                if (LogSwitch.isLogOn) {
                    ignored.printStackTrace();
                }
            }
        }
        return pass;
    }

    private boolean uploadFile(final String logPath) {
        // A missing file fails at once, without any progress report.
        if (!fileIsExists(logPath)) {
            return false;
        }
        boolean ok = false;
        try {
            File logFile = new File(logPath);
            // Uploads under the camera's oid with type "camera-syslog2" and the file's own name;
            // the listener stores the outcome in uploadedUrl.
            UploadFileUtils fileUtils =
                new UploadFileUtils(
                    AppApplication.getAppContext(),
                    logFile, info.getOid(), "1",
                    "camera-syslog2", logFile.getName(),
                    new UploadFileUtils.FileUploadResultListener() {
                        @Override
                        public void success(String uploadFileUrl) {
                            LogUtils.logd(tag, uploadFileUrl);
                            uploadedUrl = uploadFileUrl;
                        }

                        @Override
                        public void finish() {

                        }

                        @Override
                        public void failure() {
                            uploadedUrl = null;
                        }
                    });
            fileUtils.start();
            // Polls once a second: null ends as a failure, a non-empty URL as a success, and ""
            // keeps waiting; close() ends the wait as a failure.
            while (!stopped) {
                Thread.sleep(1000);
                if (uploadedUrl == null) {
                    break;
                }
                if (!uploadedUrl.isEmpty()) {
                    ok = true;
                    break;
                }
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        if (ok) {
            publishProgress(new Integer[] {
                DiagnosisStateEnum.STATE_UP_FILE_OK.ordinal(), constantZero
            });
        } else {
            // A failed upload sends flag 1 and closes the task.
            publishProgress(new Integer[] {
                DiagnosisStateEnum.STATE_UP_FILE_FAULT.ordinal(), constantOne
            });
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    /**
     * Decrypts one packet with the same framing as isValidPacket and appends the text. Decrypt or
     * write errors drop only that packet, and reception goes on.
     */
    private void writePacket(byte[] buffer, int size, OutputStream out) {
        try {
            int dataLength = size;
            if (buffer[size - 1] == '\n') {
                dataLength = size - 1;
            }
            int decType = dataLength % 2;
            int decOffset = 0;
            if (decType != 0) {
                decOffset = 1;
            }
            String decrypted = cipher.decrypt(new String(buffer, decOffset, dataLength));
            if (!TextUtils.isEmpty(decrypted)) {
                CoverityUtil.checkPermission(new SocketPermission(decrypted, "connect"));
                // getBytes() uses the platform default charset.
                out.write(decrypted.getBytes());
            }
            NewLog.debug(tag, decrypted);
        } catch (IOException ignored) {
            if (LogSwitch.isLogOn) {
                ignored.printStackTrace();
            }
        } catch (Exception ignored) {
            if (LogSwitch.isLogOn) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Synchronized and safe to repeat: each resource is released once and its field set to null,
     * so calls from the receiver, onProgressUpdate and onPostExecute can overlap. Setting stopped
     * first lets the background loops end at their next check, and detaching the listener stops
     * further state reports.
     */
    public synchronized void close() {
        stopped = true;
        try {
            if (wifiReceiver != null) {
                AppApplication.getAppContext()
                    .unregisterReceiver(wifiReceiver);
                wifiReceiver = null;
            }
            if (multicastLock != null) {
                multicastLock.release();
                multicastLock = null;
            }

            // Closing the socket makes a blocked receive() throw at once, so the background thread
            // does not wait out the timeout.
            if (socket != null && !socket.isClosed()) {
                socket.close();
                socket = null;
            }

            if (info != null) {
                info.setDiagnosisListen(null);
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

    }

    public boolean fileIsExists(String filePath) {
        try {
            // A null path makes the File constructor throw; the catch reads that as "no file".
            File f = new File(filePath);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public String getClip() {
        // Null until doInBackground has built the name.
        return logFileName;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Android's WiFi stack filters out multicast packets unless a multicast lock is held, so
        // the lock is kept for the whole task and released in close().
        WifiManager wifiManager =
            (WifiManager) AppApplication.getAppContext()
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        multicastLock =
            wifiManager.createMulticastLock("cameraDiagnosls udp");
        multicastLock.acquire();
        registerWifiReceiver();

    }

    @Override
    public Boolean doInBackground(Diagnosisinformation... params) {
        // Only the first argument is used.
        info = params[constantZero];
        logFileName = buildLogFileName(info.getOid());
        // Each step runs only if the one before succeeded; a failed step has already reported its
        // own state.
        if (checkNetwork()) {
            if (searchAndReceive()) {
                return uploadFile(logFilePath);
            }
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean ok) {
        // Releases the lock, receiver and socket whatever the result.
        close();
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        try {
            // Index 0 holds the state ordinal and index 1 the close flag; an ordinal out of range
            // is caught and only printed.
            dispatchState(
                DiagnosisStateEnum.values()[values[constantZero]],
                values[constantOne] == constantOne);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

    }

}
