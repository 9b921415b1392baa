package com.peltelin;

/**
 * 开启log 开关 总控制流程
 *
 */
public class LogSwitch {
    /**
     * Global logging switch, off by default; any class may set it.
     */
    public static boolean isLogOn = false;
}
