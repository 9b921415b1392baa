/*
 * Holds the name, password and cipher type of a Wi-Fi network, and maps a capability string to a
 * WifiOperator cipher type. The constructor goes through the setters.
 */
package com.welvitor.homecare;

import android.text.TextUtils;

import com.talletia.smartlock.WifiOperator;

public class ConnectWifiInfo {
    //wifi名称
    public String name;
    //wifi密码
    public String pass;
    //加密类型-wifi
    public WifiOperator.WifiCipherType cipherType;
    /**
     * remark is not set by the constructor and stays null until it is assigned directly.
     */
    public String remark;

    public ConnectWifiInfo(String name, String pass, WifiOperator.WifiCipherType cipherType) {
        setName(name);
        setPass(pass);
        setCipherType(cipherType);
    }

    public WifiOperator.WifiCipherType getCipherType() {
        return cipherType;
    }

    public String getName() {
        return name;
    }

    public String getPass() {
        return pass;
    }

    public void setCipherType(WifiOperator.WifiCipherType cipherType) {
        this.cipherType = cipherType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    /**
     * WPA2 is tested before WPA because any string containing "WPA2" also contains "WPA". For
     * example, "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" gives WPA2. Only all-upper or all-lower
     * spellings match, so "Wpa2" falls through. Null or empty input gives null.
     */
    public static WifiOperator.WifiCipherType getCipherType(String cipherString) {
        if (TextUtils.isEmpty(cipherString)) {
            return null;
        }

        if (!TextUtils.isEmpty(cipherString)) {
            if (cipherString.contains("WPA2") || cipherString.contains("wpa2")) {
                return WifiOperator.WifiCipherType.WPA2;
            } else if (cipherString.contains("WPA") || cipherString.contains("wpa")) {
                return WifiOperator.WifiCipherType.WPA;
            } else if (cipherString.contains("WEP") || cipherString.contains("wep")) {
                return WifiOperator.WifiCipherType.WEP;
            } else {
                //不加密
                if (cipherString.contains("ESS")) {
                    return WifiOperator.WifiCipherType.NONE;
                } else {
                    //默认加密类型
                    return WifiOperator.WifiCipherType.WPA2;
                }
            }
        }
        return null;
    }
}
