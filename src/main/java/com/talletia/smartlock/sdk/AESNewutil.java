/*
 * Exposes native string encode and decode with a password; the backing library loads when the
 * class initializes.
 */
package com.talletia.smartlock.sdk;

public class AESNewutil {


    /**
     * 数据加密
     *
     * @return 返回加密后的数据
     */
    public static native String Encode2str(String str, String psw);

    /**
     * 数据解密
     *
     * @return 返回解密后的数据
     */
    public static native String Decode2str(String str, String psw);

    static {
        System.loadLibrary("wioi");
    }

}
