/*
 * Broadcasts a JSON-RPC Search request and collects device replies into a JSON array, one entry
 * per sender address. doInBackground sends on port 8002 once a second for tryTimes rounds, while
 * run(), on its own thread, receives on port 8008 and appends to the shared results array. Closing
 * the receive socket afterwards makes run() leave its loop, and the join then lets results be
 * returned only once the receiver has stopped. onPostExecute posts the array to the caller's
 * Handler and releases the multicast lock.
 */
package com.talletia.smartlock;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.utils.Log.NewLog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import lib.zte.router.ZTERouterSDK;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广播搜索消息，收集应答的主机列表
 */
public class HostSearchTask extends AsyncTask<MessageData, Void, Object> implements Runnable
{
    public static final String TAG = "HostSearchTask";

    public MulticastSocket sendSocket;

    public MulticastSocket receiveSocket;

    public Thread workerThread;

    /**
     * Written by the receiver thread for each packet and compared during de-duplication.
     */
    public String senderIp;

    public MessageData messageData;

    /**
     * Appended to only by the receiver thread until the join in doInBackground; it is read after
     * that by doInBackground and onPostExecute.
     */
    public final JSONArray results = new JSONArray();

    public WifiManager.MulticastLock multicastLock;

    @Override
    public void onPostExecute(Object result)
    {
        // The array is posted even when it is empty; msg.what carries the request type.
        if (messageData != null && messageData.getHandler() != null)
        {
            Message msg = messageData.getHandler().obtainMessage();
            msg.obj = results;
            msg.what = messageData.getType();
            messageData.getHandler().sendMessage(msg);
        }
        if (multicastLock != null)
        {
            multicastLock.release();
        }
    }

    // 接收响应消息，根据需要构造返回消息内容
    @Override
    public void run()
    {
        // 8 KiB receive buffer; longer datagrams are truncated.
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
                    String receivedContent = new String(data, 0, receivePacket.getLength());
                    // Recorded for every packet, including ones that fail to parse.
                    this.senderIp = receivePacket.getAddress().getHostAddress();
                    JSONObject result = null;
                    try
                    {
                        result = new JSONObject(receivedContent);
                        if (this.senderIp != null)
                        {
                            String senderIps = this.senderIp.substring(this.senderIp.lastIndexOf(".") + 1);
                            if (!"1".equals(senderIps))
                            {
                                result.put("ipAddress", this.senderIp);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // A packet that isn't JSON leaves result null, so it is dropped below.
                        NewLog.debug(TAG, "HostSearchTask onPostExecute exception: " + ex.getLocalizedMessage());
                    }

                    boolean tag = false;

                    // 按发送方IP去重
                    if (results.length() > 0)
                    {
                        // Stops at the first entry whose ipAddress equals the sender; with an
                        // empty senderIp the first entry counts as a match.
                        for (int i = 0; i < results.length(); i++)
                        {
                            JSONObject json = results.getJSONObject(i);

                            if (!TextUtils.isEmpty(this.senderIp) && !json.optString("ipAddress").equals(this.senderIp))
                            {
                                // keep loop
                                continue;
                            }
                            else
                            {
                                // find item
                                tag = true;
                                break;
                            }
                        }
                    }

                    // Adds only parsed replies from a new address, so a device answering each
                    // broadcast round is listed once.
                    if (!tag && result != null)
                    {
                        results.put(result);
                    }

                }

            }

        }
        catch (Exception ex)
        {
            // Normal way out of the loop: closing receiveSocket in doInBackground makes receive
            // throw.
            NewLog.debug(TAG, ex.getLocalizedMessage());
            if (LogSwitch.isLogOn)
            {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public Object doInBackground(MessageData... params)
    {
        messageData = params[0];

        // UDP报文数据
        byte[] sendData = null;
        JSONObject request = null;

        try
        {
            final WifiManager wifi = (WifiManager) ZTERouterSDK.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifi.createMulticastLock("wireless host udp");
            multicastLock.acquire();

            // Number of broadcasts, one a second; the default of 3 gives replies about three
            // seconds to arrive.
            int times = messageData.getTryTimes();

            sendSocket = new MulticastSocket();
            receiveSocket = new MulticastSocket(8008);
            workerThread = new Thread(this);
            workerThread.start();

            request = new JSONObject();
            JSONObject params2 = new JSONObject();
            request.put("jsonrpc", "2.0");
            // Fixed request id "2" with an empty params object.
            request.put("id", "2");
            request.put("method", "Search");
            request.put("params", params2);
            sendData = request.toString().getBytes();

            if (sendSocket != null)
            {
                // 广播地址
                InetAddress serverAddr = InetAddress.getByName(System.getProperty("homecare.lock.broadcastHost", "255.255.255.255"));
                // 向广播地址发送一条信息
                DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, serverAddr, 8002);
                // Example: times 3 sends at about 0, 1 and 2 s and sleeps after each, so receiving
                // runs for about 3 s before the sockets close.
                while (times-- > 0)
                {
                    sendSocket.send(sendPacket);
                    Thread.sleep(1000);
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

        // close send channel
        try
        {
            // The send socket is closed first, then the receive socket that stops the worker.
            if (sendSocket != null && !sendSocket.isClosed())
            {
                sendSocket.close();
            }
        }
        catch (Exception ex)
        {
            if (LogSwitch.isLogOn)
            {
                ex.printStackTrace();
            }
        }

        // close receive channel
        try
        {
            if (receiveSocket != null && !receiveSocket.isClosed())
            {
                receiveSocket.close();
            }
            if (workerThread != null)
            {
                // Waits for run() to finish, so no append can overlap with returning or posting
                // results.
                workerThread.join();
            }
        }
        catch (Exception ex)
        {
            if (LogSwitch.isLogOn)
            {
                ex.printStackTrace();
            }
        }

        return results;
    }
}
