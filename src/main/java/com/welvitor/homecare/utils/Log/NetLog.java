/*
 * Sends log lines to a remote host as encrypted UDP datagrams through one shared instance that
 * getInstance creates lazily. The debug, info, warning and error methods drop a message when the
 * minimum level is above their tier. Otherwise they prefix it with the level name and tag and
 * queue it to a background HandlerThread through postMessage, and crash queues every line of a
 * stored crash file the same way. On the worker thread each string is split if longer than 250
 * characters, then sendPacket adds a timestamped header with the account name, encrypts the line
 * and sends it. initUDP must run before anything is posted, since it builds the handler and
 * socket.
 */
package com.welvitor.homecare.utils.Log;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.utils.LoginUtils.LoginDataManager;
import com.welvitor.homecare.utils.diagnosis.cameraNetwork.BlowfishECB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Calendar;

import lib.zte.homecare.utils.Utils;
import lib.zte.homecare.znative.CylaRo;

/**
 * Network log Singleton
 */
public class NetLog {
    /**
     * Set lazily by getInstance and reset to null by clear, after which the next getInstance
     * builds a fresh object with no socket or thread.
     */
    public static NetLog instance;
    /**
     * Indexed by Calendar.MONTH, which is zero-based, so index 0 gives "Jan" and 11 gives "Dec".
     */
    public final String[] months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    /**
     * 日志记录的最小级别，有效值为0-5，只有高于或等于最小级别的日志才会输出，可以动态修改。
     */
    public int level = 0;

    /**
     * Created once by initUDP, reused for every packet and closed by close.
     */
    public MulticastSocket socket;
    /**
     * Resolved from serverHost in initUDP and used as the destination of every packet, together
     * with serverPort.
     */
    public InetAddress address;

    /**
     * The handler stays null until initUDP runs, and postMessage returns -1 while it is null.
     */
    public HandlerThread thread;
    public Handler handler;

    /**
     * Sender name placed in each packet header, computed by getAppAccount and reused while
     * non-empty.
     */
    public String account;

    /**
     * Static, so constructing another NetLog changes the destination for every existing instance
     * too.
     */
    public static String serverHost;
    public static int serverPort;

    /**
     * The key comes from the native CylaRo call, and each outgoing line, header included, is
     * encrypted with it.
     */
    public final BlowfishECB cipher = new BlowfishECB(CylaRo.getInstence().getBlowfishKey());

    public NetLog(String host, int port) {
        serverHost = host;
        serverPort = port;
    }
    /** Get the singleton instance. */
    public static NetLog getInstance() {
        if (instance == null){
            instance =  new NetLog("203.0.113.10", 514);
        }
        return instance;
    }

    /**
     * The trailing separator lets callers append a file name directly, as crash does with
     * crash.txt.
     */
    private String getCrashDir(){
        return AppApplication.getInstance().getFilesDir().getAbsolutePath()
                +File.separator+ "crashlog"+File.separator;
    }

    private void startHandlerThread(){
        thread = new HandlerThread("message-coming");
        thread.start();
        // The handler is bound to the worker's looper, so handleMessage and therefore sendPacket
        // run off the caller's thread, in the order messages were posted.
        handler = new Handler(thread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                try {
                    Calendar cal = Calendar.getInstance();
                    String str = (String)msg.obj;
                    // Each piece returned by Utils.getLogSplit gets its own packet and header, and
                    // all pieces share one Calendar, so they carry the same timestamp.
                    if (str.length() > 250) {
                        String[] strs = Utils.getLogSplit(str);
                        for (String item : strs) {
                            writeEntry(NetLog.this, cal, item);
                        }
                    } else {
                        writeEntry(NetLog.this, cal, str);
                    }
                } catch (Exception e) {
                    // The failure is only printed, so the worker thread keeps handling later
                    // messages.
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    public static void clear(){
        if(instance != null){
            instance.close();
            instance = null;
        }
    }

    /**
     * Returns 0 when the string was queued, and -1 when no handler exists yet or sendMessage
     * refused it.
     */
    private int postMessage(String str){
        if (handler == null)
            return -1;
        Message message = new Message();
        message.obj = str;
        return handler.sendMessage(message) ? 0 : -1;
    }

    /**
     * Static pass-through that lets the handler reach the private sendPacket of the given
     * instance.
     */
    public static void writeEntry(NetLog log, Calendar cal, String str){
        log.sendPacket(cal, str);
    }

    private void sendPacket(Calendar cal, String content) {
        try {
            // syslog style header, priority 5
            String msgHeader = String.format("<%d>%3.3s %02d %02d:%02d:%02d %s %s: ",
                    5,
                    months[cal.get(Calendar.MONTH)],
                    cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND),
                    getAppAccount(), "android");

            // write actual message
            String log = cipher.encrypt(msgHeader + content) + "\n";
            // Encodes with the platform default charset, and the appended newline ends the record.
            byte[] buffer = log.getBytes();
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length,
                    address, serverPort);

            socket.send(packet);
        } catch (final IOException ex) {
            if (LogSwitch.isLogOn) {
                ex.printStackTrace();
            }
        }
    }

    /** Close the log. */
    public void close() {
        // HandlerThread.quit discards messages still waiting in the queue.
        thread.quit();
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Starts a new worker thread on every call but opens the socket and resolves the host only
     * while socket is null, and it returns true even if that setup threw.
     */
    public boolean initUDP() {
        startHandlerThread();
        if (socket == null) {
            try {
                socket = new MulticastSocket();
                address = InetAddress.getByName(serverHost);
            } catch (final IOException ex) {
                if (LogSwitch.isLogOn) {
                    ex.printStackTrace();
                }
            }
        }
        return true;
    }

    public void setMinLevel(int minLevel) {
        // Values outside 0 to 5 are ignored and the current level is kept.
        if (minLevel < 0 || minLevel > 5) return;
        level = minLevel;
    }

    public int debug(String tag, String msg)
            throws NullPointerException {
        // Tiers: debug passes only while level is 0 or 1, info up to 2, warning up to 3 and error
        // up to 4, so level 5 mutes all four.
        if (level > 1)
            return -1;
        // Queued text reads level:tag, two spaces, then msg, for example "debug:Main  started".
        StringBuilder logHeader = new StringBuilder();
        logHeader.append("debug");
        logHeader.append(":");
        logHeader.append(tag);
        logHeader.append("  ");
        logHeader.append(msg);
        return postMessage(logHeader.toString());
    }

    /**
     * Queues each line of crash.txt as its own message and deletes the file in finally, even after
     * a read error. It returns -1 only when the file is absent and, unlike the tiered methods,
     * ignores level.
     */
    public int crash() throws NullPointerException {
        String path = getCrashDir() + "crash.txt";
        File crash = new File(path);
        if (!crash.exists()){
            return -1;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(crash);
            InputStreamReader inputReader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(inputReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                postMessage(line);
            }
        } catch (FileNotFoundException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
            crash.delete();
        }

        return 0;
    }

    public int error(String tag, String msg)
            throws NullPointerException {
        if (level > 4)
            return -1;

        StringBuilder logHeader = new StringBuilder();
        logHeader.append("error");
        logHeader.append(":");
        logHeader.append(tag);
        logHeader.append("  ");
        logHeader.append(msg);
        return postMessage(logHeader.toString());
    }

    /**
     * Order of choice: the cached account, else the nickname, else the name of the last stored
     * login, and the device model if that lookup throws. An empty result is recomputed on the next
     * call.
     */
    public String getAppAccount() {

        if (!TextUtils.isEmpty(account)) {
            return account;
        }
        if(TextUtils.isEmpty(AppApplication.UserNickName)){//如果昵称为空
            //获得上次登录的帐号
            try {
                account = new LoginDataManager(AppApplication.getAppContext(), null).getLastAccount().getName();
            } catch (Exception e) {
                account = Build.MODEL;//手机型号
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }else {
            account = AppApplication.UserNickName;
        }
        return account;
    }

    public int info(String tag, String msg)
            throws NullPointerException {
        if (level > 2)
            return -1;

        StringBuilder logHeader = new StringBuilder();
        logHeader.append("info");
        logHeader.append(":");
        logHeader.append(tag);
        logHeader.append("  ");
        logHeader.append(msg);
        return postMessage(logHeader.toString());
    }

    public int warning(String tag, String msg)
            throws NullPointerException {
        if (level > 3)
            return -1;

        StringBuilder logHeader = new StringBuilder();
        logHeader.append("warning");
        logHeader.append(":");
        logHeader.append(tag);
        logHeader.append("  ");
        logHeader.append(msg);
        return postMessage(logHeader.toString());
    }
}
