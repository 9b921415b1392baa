/*
 * Uploads a camera file (voice clip, view-angle image or syslog) in three asynchronous steps.
 * start builds the object key and asks the server for an upload token for the device. The token
 * reply triggers a Qiniu upload of the file under that key, and a successful upload forms the
 * object URL and reports it with a type-specific request. Every server reply returns to onSuccess
 * or onError on this object, which dispatches on the request path. The setters for encryptMethod
 * and mediaKey must run before start to affect the view-angle report.
 */
package com.welvitor.homecare.utils;

import android.content.Context;
import android.text.TextUtils;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.welvitor.homecare.AppApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.entity.RscuploadToken;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONObject;

public class UploadFileUtils implements ResponseListener {
    public final static String TAG = "UploadFileUtils";

    @Deprecated
    public final static String CAMERA_VIEW = "camera-view";
    public final static String CAMERA_VIEWANGLE_V2 = "camera-viewangle/v2";
    public final static String CAMERA_VOICE_V2 = "camera-voice/v2";
    public final static String CAMERA_VOICE = "camera-voice";
    public final static String CAMERA_SYSLOG = "camera-syslog2";
    public final static String CAMERA_VIEWANGLE = "camera-viewangle";

    /**
     * Set only after a successful upload: remoteUrl plus the key, joined with exactly one slash.
     */
    public String uploadedUrl; //已上传报文图片的地址
    /**
     * Base URL taken from the upload-token reply.
     */
    public String remoteUrl;
    public final String objectId;
    public final String odm;
    public final String resType;
    public final String sourceName;
    public final Context context;


    /**
     * Key for the stored object, built by start; it is null for types that buildFileName does not
     * handle.
     */
    public String fileName;
    public final File file;
    public final FileUploadResultListener resultListener;

    public @interface ResType {
    }

    public String mediaKey;
    public Integer encryptMethod = null;
    /**
     * HHmmss, so 14:05:09 becomes 140509; used only in voice file names.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");

    public UploadFileUtils(Context context, File file, String objectId, String odm, @ResType String resType, String sourceName, FileUploadResultListener resultListener) {
        this.context = context;
        this.file = file;
        this.objectId = objectId;
        this.odm = odm;
        this.resType = resType;
        this.sourceName = sourceName;
        this.resultListener = resultListener;
    }

    public void setEncryptMethod(Integer encryptMethod) {
        this.encryptMethod = encryptMethod;
    }

    public void setMediaKey(String mediaKey) {
        this.mediaKey = mediaKey;
    }

    private String buildFileName() {
        // Voice v2 gives voice.<id>.<time>.g726, e.g. object abc at 14:05:09 gives
        // voice.abc.140509.g726. View angle v2 gives angle.<id>.<stem>.jpg, where front.png gives
        // angle.abc.front.jpg. Syslog keeps the source name, and other types get null.
        if (resType.equals(CAMERA_VOICE_V2)) {
            return "voice." + objectId + "." + timeFormat.format(new Date(System.currentTimeMillis())) + ".g726";
        } else if (resType.equals(CAMERA_VIEWANGLE_V2)) {
            // split keeps only the text before the first dot; a name with no dot is used whole.
            return "angle." + objectId + "." + sourceName.split("\\.")[0] + ".jpg";
        } else if (resType.equals(CAMERA_SYSLOG)) {
            return sourceName;
        }
        return null;
    }

    //启动任务
    public void start() {
        try {
            fileName = buildFileName();
            ZDevHost zHost = AppApplication.devHostPresenter.getDevHost(objectId);
            // With no known host the task ends here without calling the listener.
            if (zHost == null) return;
            Map<String, String> params = new HashMap<>();
            params.put("signature", zHost.getAk());
            params.put("oid", objectId);
            params.put("odm", odm);
            params.put("rsctype", resType);
            params.put("file", fileName);

            // The token request carries the device host, type and file name; its reply comes back
            // to onSuccess with the get-rscupload-token path.
            HttpAdapterManger.getCameraRequest().getMediaUrl(zHost, resType, fileName, new ZResponse("/api/v3/get-rscupload-token", this));
        } catch (Exception e) {
            // Exceptions here are only logged; the listener is not told.
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
    }

    public Integer getEncryptMethod() {
        return encryptMethod;
    }

    public String getMediaKey() {
        return mediaKey;
    }


    @Override
    public void onError(String path, int code) {
        // A failed server request at any step reports failure and then finish.
        resultListener.failure();
        resultListener.finish();
    }

    @Override
    public void onSuccess(String path, Object data) {
        if ("/api/v3/get-rscupload-token".equals(path)) {
            try {
                final RscuploadToken token = (RscuploadToken) data;
                remoteUrl = token.getUrl();
                String RSCUPLOAD_TOKEN = token.getToken();
                UploadManager uploadManager = new UploadManager();
                // The upload key is fileName; the completion handler receives that key back, and
                // it becomes the last part of uploadedUrl.
                uploadManager.put(file, fileName, RSCUPLOAD_TOKEN, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            response.toString();
                            if (!remoteUrl.endsWith("/"))
                                uploadedUrl = remoteUrl + "/" + key;
                            else
                                uploadedUrl = remoteUrl + key;
                            // The report request depends on the type; a type outside these three
                            // sends no report and makes no further listener call.
                            if (resType.equals(UploadFileUtils.CAMERA_VIEWANGLE_V2)) {
                                // Only view-angle reports pass encryptMethod and mediaKey, which
                                // stay null unless their setters ran.
                                HttpAdapterManger.getCameraRequest().setCameraViewAngle(
                                        AppApplication.devHostPresenter.getDevHost(objectId),
                                        uploadedUrl,
                                        sourceName.split("\\.")[0],
                                        encryptMethod,
                                        mediaKey,
                                        new ZResponse("/api/v3/set-camera-viewangle", UploadFileUtils.this)
                                );
                            } else if (resType.equals(UploadFileUtils.CAMERA_VOICE_V2)) {
                                HttpAdapterManger.getCameraRequest().setCameraVoice(
                                        AppApplication.devHostPresenter.getDevHost(objectId),
                                        uploadedUrl,
                                        new ZResponse("/api/v3/send-camera-voice", UploadFileUtils.this)
                                );
                            } else if (resType.equals(UploadFileUtils.CAMERA_SYSLOG)) {
                                //syslog 上传处理
                                HttpAdapterManger.getCameraRequest().getSyslogUrl(
                                        AppApplication.devHostPresenter.getDevHost(objectId),
                                        uploadedUrl,
                                        new ZResponse("/api/v3/report-camera-syslog", UploadFileUtils.this)
                                );
                            }

                        } else {
                            resultListener.failure();
                            resultListener.finish();
                        }
                    }
                }, null);
            } catch (Exception e) {
                // A failed token cast or upload setup is logged and reported as failure and finish.
                if(LogSwitch.isLogOn){
                    e.printStackTrace();
                }
                resultListener.failure();
                resultListener.finish();
            }

        } else if ("/api/v3/set-camera-viewangle".equals(path) || "/api/v3/send-camera-voice".equals(path)) {
            try {
                // The report reply is read as an RscuploadToken; its URL is returned when
                // non-empty, and otherwise uploadedUrl is returned, so an empty reply URL gives
                // the uploaded object URL.
                String url = ((RscuploadToken) data).getUrl();
                if (!TextUtils.isEmpty(url)) {
                    resultListener.success(url);
                } else {
                    resultListener.success(uploadedUrl);
                }

            } catch (Exception e) {
                resultListener.failure();
                if(LogSwitch.isLogOn){
                    e.printStackTrace();
                }
            } finally {
                // finish runs whether success or failure was reported.
                resultListener.finish();
            }
        }else if ("/api/v3/report-camera-syslog".equals(path)){
            // The syslog reply body is not read; the uploaded URL is the result.
            resultListener.success(uploadedUrl);
            resultListener.finish();
        }

    }


    /**
     * On every path that reaches a server reply or the upload completion, the listener gets
     * success with a URL or failure, followed by finish.
     */
    public interface FileUploadResultListener {
        void success(String result);

        void failure();

        void finish();
    }
}
