/*
 * Writes image data to external storage and returns the written file's path, or null on any
 * failure. The Bitmap overloads encode to JPEG through bitmapToBytes and pass the bytes to the
 * byte[] overload. That overload resolves the directory through CommandConstants, creates it if
 * needed and hands the write to Utils.saveFile.
 */
package com.talletia.smartlock;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lib.zte.homecare.utils.CommandConstants;
import lib.zte.homecare.utils.Utils;

public class FileUtil
{

    /**
     * 将bitmap转换成byte[]
     */
    public static byte[] bitmapToBytes(Bitmap bitmap)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100; JPEG has no alpha channel, so any transparency in the bitmap is
        // lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 保存图片到文件系统
     * 
     * @param filename 文件名 相对路径
     * @param bitmap 图片文件
     * @return 本地路径
     */
    public static String saveFile(Context context, String filename, Bitmap bitmap)
    {
        // An empty key makes the byte[] overload use the default dated folder.
        return saveFile(context, "", filename, bitmap);
    }

    /**
     * 保存图片到文件系统
     * 
     * @param filename 文件名 相对路径
     * @param bitmap 图片文件
     * @return 本地路径
     */
    public static String saveFile(Context context, String key, String filename, Bitmap bitmap)
    {
        return saveFile(context, key, filename, bitmapToBytes(bitmap));
    }

    /**
     * 保存图片到文件系统
     * 
     * @param filename 文件名 相对路径
     * @param data 数据
     * @return 本地路径
     */
    public static String saveFile(Context context, String key, String filename, byte[] data)
    {
        String filePath = "";
        // The locale is fixed so the folder name format doesn't depend on the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String date = simpleDateFormat.format(new Date());
        try
        {
            if (key == null || key.trim().isEmpty())
            {
                // A null or blank key becomes <external storage>/portrait/<yyyyMMdd>/, so pictures
                // saved on different days land in different folders.
                key = Environment.getExternalStorageDirectory() + "/portrait/" + date + "/";
            }
            // The key is registered with itself as the value and then read back; the value read
            // back is the directory used, and null means nothing is written.
            CommandConstants.putkey(key, key);
            String dirPath = CommandConstants.getMap().get(key);
            if (dirPath != null)
            {
                File dir = new File(dirPath);
                if (!dir.exists())
                {
                    dir.mkdirs();
                }

                // "" + filename turns a null filename into the text "null" instead of throwing.
                File pic = new File(dirPath, "" + filename);
                filePath = pic.getPath();

                // The path is worked out before writing and replaced with null if Utils.saveFile
                // reports failure.
                if (!Utils.saveFile(dirPath, "" + filename, data))
                {
                    filePath = null;
                }
            }
            else
            {
                filePath = null;
            }

        }
        catch (Exception ex)
        {
            // Any exception during directory lookup or writing yields null instead of propagating.
            filePath = null;
        }
        return filePath;
    }

}
