/*
 * Uploads data as a single multipart/form-data part over HttpURLConnection and builds URL query
 * strings. Both upload methods write the same frame in order: header bytes, UTF-8 file name,
 * trailer bytes, file data and closing boundary. uploadImage JPEG-encodes a bitmap and answers
 * whether the server replied 200. uploadFile streams a file, re-encoding images, and returns the
 * response text or an empty string. map2String adds the common parameters, using a timezone offset
 * cached in a static field after its first computation.
 */
package com.welvitor.homecare.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.welvitor.homecare.AppApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import unnamed.AllowAllHostnameVerifier;
import unnamed.TrustAllX509TrustManager;

public class HttpUtils
{
    private static final String TAG = HttpUtils.class.getSimpleName();
    /**
     * Starts the part with CRLF, then the Content-Type boundary with the two extra leading dashes
     * a body delimiter needs. It ends with a Content-Disposition line left open at filename=" so
     * the name bytes can follow, for 99 bytes in all.
     */
    private static final byte[] fileHeaderBytes = ("\r\n" + "------WebKitFormBoundaryfxWtza51lRI2LJUy" + "\r\n" + "Content-Disposition: form-data; name=\"file\"; filename=\"").getBytes();
    /**
     * Closes the filename quote and labels every file application/octet-stream whatever its real
     * type. It ends with the blank line that separates part headers from data, for 45 bytes.
     */
    private static final byte[] fileTrailerBytes = ("\"" + "\r\n" + "Content-Type: application/octet-stream" + "\r\n\r\n").getBytes();
    /**
     * The closing delimiter, marked by its two trailing dashes; 44 bytes.
     */
    private static final byte[] formBoundaryTailBytes = ("\r\n" + "------WebKitFormBoundaryfxWtza51lRI2LJUy--").getBytes();

    final static HostnameVerifier ALLOW_ALL_HOSTNAME_VERIFIER = new AllowAllHostnameVerifier();

    /**
     * Timezone offset in seconds, where -1 means not yet computed. map2String fills it once and
     * reuses it for the rest of the process, so a later timezone change is not seen.
     */
    public static long timeOffsetInSecond = -1;

    public static boolean uploadImage(String sendUrl, Bitmap bitmap, String deviceId, String cameraId, String sn) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole image is held in memory at JPEG quality 100 before any connection opens; a
        // null bitmap throws here, outside the try, to the caller.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imgBytes = baos.toByteArray();

        OutputStream fileStream = null;
        HttpURLConnection connection = null;
        boolean bRet = false;
        try {
            // The uploaded name is the current time in milliseconds plus .jpg, so a 13-digit time
            // gives a 17-byte name.
            String kingFileName = System.currentTimeMillis() + ".jpg";
            byte[] fileNameBytes = kingFileName.getBytes("UTF-8");
            URL target = new URL(sendUrl);

            // Both branches yield the same connection object; the cast only checks that an https
            // URL produced an HttpsURLConnection.
            if (target.getProtocol().toLowerCase().equals("https")){
                connection = (HttpsURLConnection) target.openConnection();
            }else {
                connection = (HttpURLConnection) target.openConnection();
            }

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");

            // Content-Length must exactly equal the bytes written below. A 10,000-byte JPEG plus
            // the 99-byte header, 17-byte name, 45-byte trailer and 44-byte tail gives 10,205. Any
            // change to the frame needs the same change here.
            int imgLength = fileHeaderBytes.length + fileNameBytes.length + fileTrailerBytes.length + imgBytes.length;
            int contentLen = imgLength + formBoundaryTailBytes.length;
            connection.setRequestProperty("Content-Length", String.valueOf(contentLen));
            connection.setRequestProperty("sid", deviceId);
            // cid and seq are sent only when non-empty; a null cameraId or sn throws inside the
            // try and so ends as false.
            if (!cameraId.equals(""))
                connection.setRequestProperty("cid", cameraId);
            if (!sn.equals(""))
                connection.setRequestProperty("seq", sn);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=----WebKitFormBoundaryfxWtza51lRI2LJUy");
            connection.connect();
            fileStream = connection.getOutputStream();

            fileStream.write(fileHeaderBytes);
            fileStream.write(fileNameBytes);
            fileStream.write(fileTrailerBytes);

            fileStream.write(imgBytes);
            fileStream.write(formBoundaryTailBytes);

            // Reading the status sends the body and waits for the reply. Only 200 counts as
            // success, so any other 2xx code still gives false.
            int nResCode = connection.getResponseCode();
            if (nResCode == HttpURLConnection.HTTP_OK) {
                bRet = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Stream and connection are released in separate try blocks, so a failing close still
            // lets disconnect run.
            try {
                if (fileStream != null) {
                    fileStream.close();
                    fileStream = null;
                }
            } catch (Exception ex) {

            }
            try {
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            } catch (Exception ex) {

            }
        }

		return bRet;
	}
	
    /**
     * Maps the extension taken from the string through the system MIME table; the result is null
     * when no type is known for it.
     */
    public static String getMimeType(String fileUrl) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Returns the response body on HTTP 200 and an empty string for any other status or caught I/O
     * failure, so an empty body and a failure look alike. No Content-Length is set, so
     * HttpURLConnection buffers the whole body before sending it.
     */
    public static String uploadFile(String sendUrl, File file, String deviceId, String path) {
        OutputStream fileStream = null;
        HttpURLConnection connection = null;
        try {
            byte[] fileNameBytes = file.getName().getBytes("UTF-8");

            URL target = new URL(sendUrl);
            if (target.getProtocol().toLowerCase().equals("https")){
                connection = (HttpsURLConnection) target.openConnection();
            }else {
                connection = (HttpURLConnection) target.openConnection();
            }

            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Unlike uploadImage, connect and read each give up after 5 seconds; a timeout
            // surfaces as SocketTimeoutException and yields an empty string.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("path", path);
            connection.setRequestProperty("token", deviceId);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=----WebKitFormBoundaryfxWtza51lRI2LJUy");
            connection.connect();
            fileStream = connection.getOutputStream();
            fileStream.write(fileHeaderBytes);
            fileStream.write(fileNameBytes);
            fileStream.write(fileTrailerBytes);

            InputStream in;

            // Only a type containing "image" triggers re-encoding; files with no known type are
            // sent byte for byte.
            String fileType = HttpUtils.getMimeType(file.getAbsolutePath());
            //是本地图片就先解码再重新压缩，去掉头部EXIF信息
            if (!TextUtils.isEmpty(fileType) && fileType.contains("image")) {
            	Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            	if (bitmap == null) {
            		throw new IOException("Cannot decode image " + file.getName());
            	}
            	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            	// The format is PNG whenever the name contains png anywhere, as in png_shot.jpg,
            	// and JPEG otherwise. Both use quality 100 and are built fully in memory. A file
            	// that will not decode raises IOException and yields an empty string.
            	bitmap.compress(file.getName().contains("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, baos);
            	in = new ByteArrayInputStream(baos.toByteArray());
            }else {
                in = new FileInputStream(file);
            }

            // Copies in 960-byte chunks until read reports no more data; the inner finally closes
            // the source even if a write to the connection fails.
            byte[] buffer = new byte[960];
            try {
                int bytesRead = in.read(buffer, 0, buffer.length);
                while (bytesRead > 0) {
                    fileStream.write(buffer, 0, bytesRead);
                    bytesRead = in.read(buffer, 0, buffer.length);
                }
            } finally {
                in.close();
            }

            fileStream.write(formBoundaryTailBytes);

            int nResCode = connection.getResponseCode();
            if (nResCode == HttpURLConnection.HTTP_OK) {
            	// The reply is read one byte at a time and decoded as UTF-8 once complete.
            	InputStream responseStream = connection.getInputStream();
            	ByteArrayOutputStream buffer2 = new ByteArrayOutputStream();
            	int ch;
            	while ((ch = responseStream.read()) != -1) {
                    buffer2.write(ch);
                }
            	return buffer2.toString("UTF-8");
            }
        } catch (SocketTimeoutException e) {
        	// Every handled exception is an IOException. Others, such as a null file, reach the
        	// caller after the finally block runs.
        	e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        } catch (ProtocolException e) {
        	e.printStackTrace();
        } catch (MalformedURLException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
            try {
                if (fileStream != null) {
                    fileStream.close();
                    fileStream = null;
                }
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
            try {
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
        }
        return "";
	}

    public static String map2String(Map<String, String> params) {
    	// Changes the caller's map. callback, localtz and locale are always written, overwriting
    	// earlier values, and apptype only when absent.
    	params.put("callback", "callback");

        if (timeOffsetInSecond == -1) {
            // ZONE_OFFSET is the raw offset without daylight saving, so UTC+8 gives 28800000 ms
            // and 28800 s whatever the season.
            int timeZoneOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);//获取的是时区偏移量，单位毫秒
            timeOffsetInSecond = (timeZoneOffset / 1000);
        }
        
    	params.put("localtz", timeOffsetInSecond + "");
    	
    	if (!params.containsKey("apptype")) {
			params.put("apptype", "3");
		}
    	
        // The locale joins language and country with an underscore, so zh and CN give zh_CN; an
        // empty country leaves just the language, such as en.
        String country = AppApplication.getAppContext().getResources().getConfiguration().locale.getCountry();
        if (!TextUtils.isEmpty(country))
        	country = "_" + country;
    	params.put("locale", AppApplication.getAppContext().getResources().getConfiguration().locale.getLanguage() + country);
    	
    	StringBuilder sb = new StringBuilder();
    	
        // Pairs appear in the map's iteration order, with keys written as they are and only values
        // URL-encoded. A null value makes URLEncoder throw NullPointerException, which is not
        // caught.
        for (Map.Entry<String, String> entry : params.entrySet()) {
			try {
				sb.append(entry.getKey()).append("=").append(
                        URLEncoder.encode(entry.getValue(), "UTF-8"))
                        .append("&");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ExceptionHandler.handleError(AppApplication.getAppContext(), e);
			}
        }
        
        String str = sb.toString();
        // Drops the trailing &, as in callback=callback&localtz=28800&apptype=3&locale=zh_CN. The
        // map always holds the added entries by now, so the string is never empty.
        return str.substring(0, str.length() - 1);
    }
}
