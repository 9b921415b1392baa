/*
 * Waits on UDP port 8008 for one lock message that matches the type in MessageData, acknowledges
 * it, and hands the result to the caller's Handler. doInBackground opens both sockets, starts
 * run() on its own thread as the receiver, then polls the shared received flag once a second.
 * run() fills receivedContent, senderIp and requestId before it sets that flag. After the reply
 * goes out on port 8002 the sockets are closed, and onPostExecute turns the text into JSON and
 * posts it. BindLockActivity.udpWait acts as a shared go flag: clearing it elsewhere cuts the wait
 * short and suppresses delivery.
 */
package com.talletia.smartlock;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Message;

import com.peltelin.LogSwitch;
import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.utils.Log.NewLog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import lib.zte.router.ZTERouterSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入网消息监听发送任务,根据MessageData中的消息确定监听内容是入网请求还是workmode消息
 */
public class DeviceJoinTask extends AsyncTask<MessageData, Void, String> implements Runnable
{
    public static final String TAG = "DeviceJoinTask";

    /**
     * Unbound socket used only to send the acknowledgement; it is opened in doInBackground and
     * closed by closeSockets.
     */
    public MulticastSocket sendSocket;

    /**
     * Bound to port 8008 and read by run(); closing it is what ends the receiver thread when no
     * matching packet arrives.
     */
    public MulticastSocket receiveSocket;

    // 接收workmode消息返回内容
    public String receivedContent = "";

    // 工作线程收到目标报文的标志
    public volatile Boolean received = false;

    public Thread workerThread;

    /**
     * Id copied from the matched message and echoed in the reply, so the device can pair the
     * answer with its request.
     */
    public String requestId;

    /**
     * Source address of the matched packet; onPostExecute adds it to the delivered JSON as
     * ipAddress.
     */
    public String senderIp;

    public MessageData messageData;

    /**
     * Held from doInBackground until onPostExecute, so the Wi-Fi interface keeps passing broadcast
     * traffic to the app during the exchange.
     */
    public WifiManager.MulticastLock multicastLock;

    /**
     * Each socket is closed in its own try, so a failure on one still lets the other close.
     * Closing receiveSocket makes a pending receive in run() throw, which ends the receiver loop.
     */
    private void closeSockets()
    {
        try
        {
            if (sendSocket != null && !sendSocket.isClosed())
            {
                sendSocket.close();
            }
        }
        catch (Exception ex)
        {
            NewLog.debug(TAG, ex.getMessage());
        }

        try
        {
            if (receiveSocket != null && !receiveSocket.isClosed())
            {
                receiveSocket.close();
            }
        }
        catch (Exception ex)
        {
            NewLog.debug(TAG, ex.getMessage());
        }
    }

    // 接收响应消息，根据需要构造返回消息内容
    @Override
    public void run()
    {
        // 8 KiB buffer; a longer datagram is truncated to this size.
        byte[] data = new byte[1024 * 8];

        DatagramPacket receivePacket = new DatagramPacket(data, data.length);
        if (receiveSocket == null)
        {
            return;
        }

        try
        {
            while (true)
            {
                // 接收到UDP数据包，并将其存储在DatagramPacket实例中
                receiveSocket.receive(receivePacket);

                if ((receiveSocket != null) && (!receiveSocket.isClosed()))
                {
                    // Only the bytes of the latest packet are decoded, using the length that
                    // receive set, so leftovers from a longer earlier packet are ignored.
                    String content = new String(data, 0, receivePacket.getLength());
                    try
                    {
                        // Text that isn't JSON throws here and is skipped by the catch below, so
                        // stray traffic on the port never ends the wait.
                        JSONObject json = new JSONObject(content);

                        // 收到设备入网消息
                        if (messageData.getType() == MessageData.DEVICEJOIN && "DeviceJoin".equals(json.optString("method")) && json.optJSONObject("params") != null
                                && "smartlock".equals(json.optJSONObject("params").optString("node_type")))
                        {
                            // For DEVICEJOIN a match needs method "DeviceJoin" and a params object
                            // whose node_type is "smartlock"; a DeviceJoin from another node type
                            // keeps the loop going.
                            this.receivedContent = content;
                            this.senderIp = receivePacket.getAddress().getHostAddress();
                            requestId = json.optString("id");
                            break;
                        }
                        // 收到设备workmode信息，返回对应参数，id
                        else if (messageData.getType() == MessageData.SCANWIFIRESULT && "ssidinfo".equals(json.optString("method")))
                        {
                            // For SCANWIFIRESULT only method "ssidinfo" is checked; the same three
                            // fields are stored as for a join.
                            this.receivedContent = content;
                            this.senderIp = receivePacket.getAddress().getHostAddress();
                            requestId = json.optString("id");
                            break;
                        }
                    }
                    catch (Exception ex)
                    {
                        if (LogSwitch.isLogOn)
                        {
                            ex.printStackTrace();
                        }
                        continue;
                    }

                }
            }
            // Set only after the fields above are written, so this volatile write makes them
            // visible to doInBackground, which reads received first.
            this.received = true;
            // Frees port 8008 at once; closeSockets later finds it closed and skips it.
            receiveSocket.close();

        }
        catch (Exception ex)
        {
            // A receive that fails because closeSockets closed the socket ends up here, which
            // simply ends the thread.
            if (LogSwitch.isLogOn)
            {
                ex.printStackTrace();
            }
        }

    }

    @Override
    public String doInBackground(MessageData... params)
    {
        messageData = params[0];
        // Number of one-second polls, so the default of 3 waits about three seconds.
        int times = messageData.getTryTimes();

        // UDP报文数据
        byte[] sendData = null;

        JSONObject request = null;

        try
        {
            final WifiManager wifi = (WifiManager) ZTERouterSDK.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifi.createMulticastLock("smartroute udp");
            // Acquired before the sockets open; it is released in onPostExecute, not in this
            // method.
            multicastLock.acquire();

            sendSocket = new MulticastSocket();
            receiveSocket = new MulticastSocket(8008);
            workerThread = new Thread(this);
            workerThread.start();
            // Example: with tryTimes 3 and no packet, three sleeps run and the loop exits with
            // received false; a match after 1.5 s is seen on the second check, about 2 s in.
            while (times > 0 && !received && BindLockActivity.udpWait)
            {
                Thread.sleep(1000);
                times--;
            }

            // udpWait is read again because it may have been cleared during the wait; then no
            // reply is sent, though the content is still returned.
            if (received && BindLockActivity.udpWait)
            {
                request = new JSONObject();

                request.put("jsonrpc", "2.0");
                // JSON-RPC response that reuses the device's id with result "OK".
                request.put("id", requestId);
                request.put("result", "OK");
                sendData = request.toString().getBytes();

                if (sendSocket != null)
                {
                    // 广播地址
                    InetAddress serverAddr = InetAddress.getByName(System.getProperty("homecare.lock.broadcastHost", "255.255.255.255"));
                    // 向广播地址发送一条信息
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, serverAddr, 8002);

                    // The target is the limited broadcast address unless the
                    // homecare.lock.broadcastHost system property overrides it; port 8002 is
                    // fixed.
                    sendSocket.send(sendPacket);
                }
            }
        }
        catch (Exception ex)
        {
            if (LogSwitch.isLogOn)
            {
                ex.printStackTrace();
            }
        }

        // Runs after both success and failure; if the receiver is still blocked, this is what
        // stops it.
        closeSockets();

        // Empty string when nothing matched within the wait.
        return receivedContent;
    }

    @Override
    public void onPostExecute(String result)
    {
        if (messageData != null)
        {
            if (BindLockActivity.udpWait)
            {
                // Cleared before delivery, so later checks of the flag see the wait as finished.
                BindLockActivity.udpWait = false;
                JSONObject json = null;
                try
                {
                    // An empty result, meaning no match, throws here and leaves json null, so the
                    // handler still gets a message whose obj is null.
                    json = new JSONObject(result);
                    if (this.senderIp != null)
                    {
                        json.put("ipAddress", this.senderIp);
                    }
                }
                catch (JSONException e)
                {
                    if (LogSwitch.isLogOn)
                    {
                        e.printStackTrace();
                    }
                }

                if (messageData.getHandler() != null)
                {
                    Message msg = messageData.getHandler().obtainMessage();
                    msg.obj = json;
                    // what carries the request type, so the handler can tell a join result from a
                    // scan result.
                    msg.what = messageData.getType();
                    boolean tag = messageData.getHandler().sendMessage(msg);
                    NewLog.info("", String.valueOf(tag));
                }
            }

        }
        // Released whether or not a result was delivered, which balances the acquire in
        // doInBackground.
        if (multicastLock != null)
        {
            multicastLock.release();
        }
    }
}
