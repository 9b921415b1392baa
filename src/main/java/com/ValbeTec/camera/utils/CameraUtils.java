package com.ValbeTec.camera.utils;

import com.welvitor.homecare.AppApplication;

import java.util.HashMap;

public class CameraUtils {
    /**
     * Maps a model to {minimum app part, minimum firmware part}, each stored as a float and compared part by part as major.minor.
     */
    public static final HashMap<String, Float[]> minFirmwareByModel = new HashMap<>();

    static {
        minFirmwareByModel.put("C520", new Float[]{ 1f, 4.2f });
    }

    /**
     * 版本号格式如
     * v1.1.4.2
     * v1t1.4.2
     * 
     * @param model 设备型号
     * @param version 版本号
     * @return 低于该型号要求的版本或解析失败时返回true
     */
    public static boolean ensureDeviceFirmwareVersion(String model, String version) {
        try {
            String[] parts = version.toUpperCase()
                    .replace("T", ".")
                    .replace("V", "")
                    .split("\\.");

            // With fewer than four parts this throws, and the version then counts as too low.
            float appVersion = Float.parseFloat(parts[0] + "." + parts[1]);
            float firmwareVersion = Float.parseFloat(parts[2] + "." + parts[3]);

            Float[] v = minFirmwareByModel.get(model);
            // Models with no entry are never reported as below the minimum.
            if (v != null) {
                if (isBelow(parts[0], parts[1], v[0])) {
                    return true;// 应用程序版本
                } else if (isBelow(parts[2], parts[3], v[1])) {
                    return true;// 固件版本
                }
            }
            return false;
        } catch (Exception e) {
            ExceptionHandler.handleError(AppApplication.getAppContext(), e);
            return true;// 解析失败时返回true
        }
    }

    public static boolean isBelow(String major, String minor, Float min) {
        String[] m = Float.toString(min).split("\\.");
        int a = Integer.parseInt(major.trim());
        int b = Integer.parseInt(minor.trim());
        int ma = Integer.parseInt(m[0]);
        int mb = Integer.parseInt(m[1]);
        return a < ma || (a == ma && b < mb);
    }
}
