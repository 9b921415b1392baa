/*
 * Finds routers on the local network by UDP broadcast and returns their replies as a JSON array.
 * doInBackground takes the multicast lock and opens a sending socket and a receiving socket bound
 * to port 8888. It then starts run() on a second thread and broadcasts a JSON-RPC Search request
 * to port 8887 once per second for the requested number of tries. Closing the receiving socket
 * afterwards makes the blocked receive fail, which ends run(), and the join then makes
 * resultArray, filled only by that thread, readable. onPostExecute posts the array to the caller's
 * Handler under the request's message type and releases the lock.
 */
package com.talletia.smartrouter.business;

import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.peltelin.LogSwitch;
import com.talletia.smartlock.MessageData;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.Log.NewLog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import lib.zte.router.ZTERouterSDK;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Runnable so the same instance serves as the listener thread's body and shares its
 * fields with doInBackground.
 */
public class RouterSearchTask extends AsyncTask<MessageData, Void, Object> implements Runnable
{

    public static final String TAG = "RouterSearchTask";
    /**
     * Unbound socket used only to send the broadcast; doInBackground closes it once the tries are
     * done.
     */
    public MulticastSocket sendSocket;
    /**
     * Bound to port 8888 in doInBackground before searchThread starts, because run() returns at
     * once while it is null.
     */
    public MulticastSocket receiveSocket;
    public MessageData messageData;
    public Thread searchThread;
    /**
     * Sender of the most recent datagram, written by run() for each packet and used for both the
     * ipAddress field and the duplicate check.
     */
    public String routerAddress;
    /**
     * Acquired in doInBackground and released in onPostExecute, so the Wi-Fi stack passes
     * broadcast and multicast replies through for the whole search.
     */
    public WifiManager.MulticastLock multicastLock;
    /**
     * Written only by the listener thread while it runs. doInBackground returns it after the join,
     * and onPostExecute hands this same instance to the handler rather than a copy.
     */
    public final JSONArray resultArray = new JSONArray();

    public RouterSearchTask()
    {

    }

    /**
     * Runs after doInBackground. When messageData or its Handler is null nothing is posted, but
     * the lock is still released. Example: a request of type 5 yields a Message whose what is 5
     * and whose obj is resultArray.
     */
    @Override
    public void onPostExecute(Object obj)
    {
        if(messageData != null && messageData.getHandler() != null)
        {
            Message msg = messageData.getHandler().obtainMessage();
            msg.obj = resultArray;
            msg.what = messageData.getType();
            messageData.getHandler().sendMessage(msg);
        }
        if(multicastLock != null)
        {
            multicastLock.release();
        }
    }

    // Listens for search replies and collects one entry per responding address
    @Override
    public void run()
    {
        // The same buffer and packet are reused for every reply. A datagram longer than 8192 bytes
        // is cut to the buffer size.
        byte[] abyte0 = new byte[8192];
        DatagramPacket datagrampacket = new DatagramPacket(abyte0, 8192);
        if(receiveSocket == null)
        {
            NewLog.debug("RouterSearchTask", "HostSearchTask run ds is null");
            return;
        }
        Exception exception;
        // The outer loop has no normal exit. It ends only when a step throws, usually when
        // doInBackground closes receiveSocket and receive fails, and each break stores that
        // exception for the log below.
        do
        {
            boolean flag;
            String s;
            JSONObject json;
            try
            {
                do
                {
                    receiveSocket.receive(datagrampacket);
                } while(receiveSocket == null || receiveSocket.isClosed());
                // Reset for every packet so that an earlier duplicate does not suppress a new
                // sender.
                flag = false;
                // The bytes are decoded with the platform default charset.
                s = new String(abyte0, 0, datagrampacket.getLength());
                routerAddress = datagrampacket.getAddress().getHostAddress();
                json = null;
            }
            catch(Exception exception1)
            {
                exception = exception1;
                break;
            }
            try
            {
                // A reply wrapped as {"result":{...}} is unwrapped to the inner object, and the
                // sender's address is added as ipAddress in either case. If the text is not a JSON
                // object, json stays null and the packet is only logged.
                json = new JSONObject(s);
                if(json.has("result"))
                {
                    json = json.getJSONObject("result");
                }
                json.put("ipAddress", routerAddress);
            }
            catch(Exception exception1)
            {
                try
                {
                    NewLog.debug("RouterSearchTask", (new StringBuilder("HostSearchTask onPostExecute exception: ")).append(exception1.getLocalizedMessage()).toString());
                }
                catch(Exception exception2)
                {
                    exception = exception2;
                    break;
                }
            }
            try
            {
                // Deduplicates by sender. If any stored entry already has this ipAddress, the
                // reply is dropped, so a router answering all three of three broadcasts leaves one
                // entry. An empty routerAddress also counts as a duplicate.
                if(resultArray.length() > 0)
                {
                    for(int i = 0; i < resultArray.length(); i++)
                    {
                        JSONObject jsonobject1 = resultArray.getJSONObject(i);
                        if(TextUtils.isEmpty(routerAddress) || jsonobject1.get("ipAddress").equals(routerAddress))
                        {
                            flag = true;
                            break;
                        }
                    }

                }
                if(!flag && json != null)
                {
                    resultArray.put(json);
                }
                NewLog.debug("RouterSearchTask", (new StringBuilder("result:")).append(resultArray.toString()).toString());
            }
            catch(Exception exception1)
            {
                exception = exception1;
                break;
            }
        } while(true);
        NewLog.debug("RouterSearchTask", exception.getLocalizedMessage());
        if(LogSwitch.isLogOn){
            exception.printStackTrace();
        }
    }

    /**
     * Needs at least one MessageData; with none, the index access throws before any socket is
     * opened. Any failure inside the first try is logged and cleanup still runs, so the task
     * returns whatever replies arrived, possibly an empty array.
     */
    @Override
    public Object doInBackground(MessageData... amessagedata)
    {
        messageData = amessagedata[0];
        try
        {
            WifiManager wifimanager = (WifiManager)ZTERouterSDK.getContext().getApplicationContext().getSystemService("wifi");
            multicastLock = wifimanager.createMulticastLock("wireless host udp");
            multicastLock.acquire();
            // Example: tryTimes 3 sends the request three times with a one-second pause after
            // each, which gives the listener about three seconds. Zero or less sends nothing, and
            // the sockets are closed at once.
            int i = messageData.getTryTimes();
            sendSocket = new MulticastSocket();
            receiveSocket = new MulticastSocket(8888);
            searchThread = new Thread(this);
            searchThread.start();
            JSONObject jsonobject = new JSONObject();
            JSONObject jsonobject1 = new JSONObject();
            jsonobject1.put("version", "3.0");
            jsonobject.put("jsonrpc", "2.0");
            jsonobject.put("id", "0");
            jsonobject.put("method", "Search");
            jsonobject.put("params", jsonobject1);
            // The payload is
            // {"jsonrpc":"2.0","id":"0","method":"Search","params":{"version":"3.0"}} in
            // JSONObject's own key order, encoded with the platform default charset.
            byte[] abyte0 = jsonobject.toString().getBytes();
            if(sendSocket != null)
            {
                InetAddress inetaddress = InetAddress.getByName("255.255.255.255");
                DatagramPacket datagrampacket = new DatagramPacket(abyte0, abyte0.length, inetaddress, 8887);
                NewLog.debug("RouterSearchTask", jsonobject.toString());
                while(i-- > 0)
                {
                    sendSocket.send(datagrampacket);
                    Thread.sleep(1000L);
                }
            }
        }
        catch(Exception exception)
        {
            NewLog.debug("RouterSearchTask", (new StringBuilder("HostSearchTask doinbackground:")).append(exception.getLocalizedMessage()).toString());
        }
        try
        {
            if(sendSocket != null && !sendSocket.isClosed())
            {
                sendSocket.close();
            }
        }
        catch(Exception exception1)
        {
            LogUtils.logd("RouterSearchTask", (new StringBuilder("HostSearchTask doInBackground ms exception: ")).append(exception1.getMessage()).toString());
        }
        try
        {
            // Closing the receiving socket is what unblocks run(). join waits for that thread to
            // end, so resultArray is complete and no longer being written when it is returned.
            if(receiveSocket != null && !receiveSocket.isClosed())
            {
                receiveSocket.close();
            }
            if(searchThread != null)
            {
                searchThread.join();
            }
        }
        catch(Exception exception2)
        {
            LogUtils.logd("RouterSearchTask", (new StringBuilder("HostSearchTask doInBackground ds exception: ")).append(exception2.getMessage()).toString());
        }
        return resultArray;
    }

}
