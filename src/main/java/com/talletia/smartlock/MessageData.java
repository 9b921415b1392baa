/*
 * Mutable carrier handed to the UDP tasks. type chooses what a task listens for and comes back as
 * Message.what, tryTimes sets how many one-second rounds run, and handler receives the result. ip,
 * port and msgContent are plain properties with accessors.
 */
package com.talletia.smartlock;

import android.os.Handler;

/**
 * 消息传递，用来统一命令
 */
public class MessageData
{
    /**
     * Type codes; DeviceJoinTask only matches packets for DEVICEJOIN and SCANWIFIRESULT, so any
     * other type waits out all of tryTimes.
     */
    public static final int REGISTER = 0;

    public static final int SEARCH = 1;

    public static final int LOGIN = 2;

    public static final int JOIN = 3;

    public static final int DEVICEJOIN = 4;

    public static final int SCANWIFI = 5;

    public static final int SCANWIFIRESULT = 6;

    //ip地址
    public String ip;

    //端口
    public int port;

    //消息内容
    public String msgContent;

    //消息类型
    public int type;

    //重试次数
    public int tryTimes = 3;

    /**
     * If this is null, the tasks send no message and the result is dropped.
     */
    public Handler handler;

    public MessageData()
    {
    }

    public MessageData(String ip, int port)
    {
        this.ip = ip;
        this.port = port;
    }

    public Handler getHandler()
    {
        return handler;
    }

    public String getIp()
    {
        return ip;
    }

    public String getMsgContent()
    {
        return msgContent;
    }

    public int getPort()
    {
        return port;
    }

    public int getTryTimes()
    {
        return tryTimes;
    }

    public int getType()
    {
        return type;
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public void setMsgContent(String msgContent)
    {
        this.msgContent = msgContent;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public void setTryTimes(int tryTimes)
    {
        this.tryTimes = tryTimes;
    }

    public void setType(int type)
    {
        this.type = type;
    }
}
