/*
 * Helpers for the WeChat and Weibo senders: a transaction tag and PNG thumbnail bytes.
 */
package com.welvitor.homecare.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 分享工具方法
 */
public class ShareUtils {
    /**
     * 构成一个唯一的消息
     */
    public static String buildTransaction(String type) {
        // Appends the current milliseconds to the type, so "img" at 123 ms gives "img123"; a null
        // type gives just the milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * 将图片压缩为 PNG 字节数组
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling comes after compress, when the encoded bytes already sit in output.
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
