package lib.zte.router.net.udp;

import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.peltelin.LogSwitch;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import lib.zte.router.logic.SmartAPI;
import lib.zte.router.net.ZTE_Message;
import lib.zte.router.util.ZNetResult;

import org.json.JSONObject;

/**
 * Looks for the router on the LAN: broadcasts the JSON-RPC "Search" request to UDP port 8887 (or
 * the message's address and port) once a second and waits up to timeOut seconds for an answer on
 * port 8888. The answer (its "result" holds Hostname, ModelName, Oid ...) goes to the message's
 * handler as a ZNetResult whose response also carries the sender as "ipAddress"; with a session id
 * (the oid searched for) only that router's answer counts. No answer gives RESULT_TIMEOUT.
 */
public class DeviceSearchTask extends AsyncTask<ZTE_Message, Void, JSONObject> {

    public static final int SEARCH_PORT = 8887;
    public static final int REPLY_PORT = 8888;
    public ZTE_Message message;
    public ZNetResult.RESULT_TYPE resultType = ZNetResult.RESULT_TYPE.RESULT_TIMEOUT;

    @Override
    protected JSONObject doInBackground(ZTE_Message... messages) {
        message = messages[0];
        DatagramSocket socket = null;
        try {
            JSONObject request = new JSONObject();
            request.put("jsonrpc", "2.0");
            request.put("id", "0");
            request.put("method", "Search");
            request.put("params", new JSONObject().put("version", "3.0"));
            byte[] data = request.toString().getBytes();
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            socket.bind(new java.net.InetSocketAddress(REPLY_PORT));
            socket.setSoTimeout(1000);
            InetAddress address = InetAddress.getByName(TextUtils.isEmpty(message.destAddress) ? "255.255.255.255" : message.destAddress);
            DatagramPacket packet = new DatagramPacket(data, data.length, address, message.port > 0 ? message.port : SEARCH_PORT);
            byte[] buffer = new byte[8192];
            int tries = Math.max(message.timeOut, 1);
            while (tries-- > 0 && !isCancelled()) {
                socket.send(packet);
                try {
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    socket.receive(reply);
                    JSONObject json = new JSONObject(new String(buffer, 0, reply.getLength()));
                    JSONObject result = json.optJSONObject("result");
                    if (!TextUtils.isEmpty(message.strSessionId) && (result == null || !message.strSessionId.equalsIgnoreCase(result.optString("Oid")))) {
                        continue;
                    }
                    json.put("ipAddress", reply.getAddress().getHostAddress());
                    resultType = ZNetResult.RESULT_TYPE.RESULT_OK;
                    return json;
                } catch (SocketTimeoutException e) {
                    // no answer this second: send again
                } catch (org.json.JSONException e) {
                    // not an answer to the search
                }
            }
        } catch (Exception e) {
            resultType = ZNetResult.RESULT_TYPE.RESULT_CONNECT_ERROR;
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        if (message != null && message.handler != null) {
            ZNetResult result = new ZNetResult(SmartAPI.SEND_TYPE.SEND_UDP);
            result.response = response;
            result.resultTpe = resultType;
            Message msg = message.handler.obtainMessage();
            msg.obj = result;
            message.handler.sendMessage(msg);
        }
    }
}
