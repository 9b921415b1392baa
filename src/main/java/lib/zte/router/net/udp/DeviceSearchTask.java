/*
 * doInBackground does the network work on a worker thread: it holds a multicast lock, binds one
 * socket to the reply port and loops send-then-wait until a reply with a result arrives, the
 * rounds run out or the task is cancelled. onPostExecute then hands the ZNetResult to the handler;
 * the message field carries it between the two.
 */
package lib.zte.router.net.udp;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Message;

import com.peltelin.LogSwitch;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import lib.zte.router.ZTERouterSDK;
import lib.zte.router.logic.SmartAPI;
import lib.zte.router.net.ZTE_Message;
import lib.zte.router.util.ZNetResult;

import org.json.JSONObject;

/**
 * Looks for a router on the LAN: broadcasts the JSON-RPC "Search" request to UDP port 8887 once a
 * second and waits on port 8888 for the first reply, at most message.timeOut seconds. The reply,
 * with the sender's address added as "ipAddress", goes to message.handler as a ZNetResult
 * (RESULT_TIMEOUT when nobody answered, RESULT_CONNECT_ERROR when the sockets failed).
 */
public class DeviceSearchTask extends AsyncTask<ZTE_Message, Void, ZNetResult> {
    public static final int SEARCH_PORT = 8887;
    public static final int REPLY_PORT = 8888;

    private ZTE_Message message;

    @Override
    protected ZNetResult doInBackground(ZTE_Message... messages) {
        // Only the first message is used; with none, the search still runs for 5 rounds but nobody
        // is told the result.
        message = messages.length > 0 ? messages[0] : null;
        ZNetResult result = new ZNetResult(SmartAPI.SEND_TYPE.SEND_TCP);
        result.resultTpe = ZNetResult.RESULT_TYPE.RESULT_TIMEOUT;
        // One round per second: timeOut 3 gives at most 3 broadcasts, each followed by a receive
        // that waits up to 1000 ms; a null message or a timeOut of 0 or less means 5 rounds.
        int seconds = message == null || message.timeOut <= 0 ? 5 : message.timeOut;
        WifiManager.MulticastLock lock = null;
        DatagramSocket socket = null;
        try {
            Context context = ZTERouterSDK.getContext();
            if (context != null) {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    lock = wm.createMulticastLock("router udp search");
                    // Lets Wi-Fi pass multicast packets to the app during the search; the finally
                    // block releases it.
                    lock.acquire();
                }
            }
            JSONObject params = new JSONObject();
            params.put("version", "3.0");
            JSONObject request = new JSONObject();
            request.put("jsonrpc", "2.0");
            request.put("id", "0");
            request.put("method", "Search");
            request.put("params", params);
            byte[] out = request.toString().getBytes("UTF-8");

            // The broadcast leaves from this same port; if the port is taken, the constructor
            // throws and the result is RESULT_CONNECT_ERROR.
            socket = new DatagramSocket(REPLY_PORT);
            socket.setBroadcast(true);
            socket.setSoTimeout(1000);
            InetAddress broadcast = InetAddress.getByName("255.255.255.255");
            byte[] in = new byte[8192];
            for (int i = 0; i < seconds && !isCancelled(); i++) {
                socket.send(new DatagramPacket(out, out.length, broadcast, SEARCH_PORT));
                // A fresh packet each round, so its length starts at the whole buffer again.
                DatagramPacket reply = new DatagramPacket(in, in.length);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                // A reply that is not valid JSON ends the whole search as RESULT_CONNECT_ERROR.
                JSONObject json = new JSONObject(new String(in, 0, reply.getLength(), "UTF-8"));
                if (!json.has("result")) {
                    continue;
                }
                json.put("ipAddress", reply.getAddress().getHostAddress());
                result.response = json;
                result.resultTpe = ZNetResult.RESULT_TYPE.RESULT_OK;
                break;
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
            // Keeps RESULT_OK when a reply was already stored.
            if (result.response == null) {
                result.resultTpe = ZNetResult.RESULT_TYPE.RESULT_CONNECT_ERROR;
            }
        } finally {
            if (socket != null) {
                socket.close();
            }
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(ZNetResult result) {
        // Runs on the main thread; with no message or handler the result is dropped.
        if (message != null && message.handler != null) {
            Message msg = message.handler.obtainMessage();
            msg.obj = result;
            message.handler.sendMessage(msg);
        }
    }
}
