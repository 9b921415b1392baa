/*
 * Uploads one file for a camera in three chained asynchronous steps. It first asks the gateway for
 * an upload URL and token, then stores the file with the storage client under a key built from the
 * resource type. Finally it reports the stored URL to the gateway through the endpoint for that
 * type. Each instance holds the inputs of one upload: start() begins the chain, and the listener
 * receives the outcome. Failed steps call failure() and then finish(); a completed chain calls
 * success() and then finish().
 */
package com.ValbeTec.camera.utils;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.peltelin.LogSwitch;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.welvitor.homecare.AppApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadFileUtils {
    public static final String TAG = "UploadFileUtils";

    /**
     * Inputs fixed at construction and read by the nested callbacks, which run after start() has
     * returned.
     */
    public final Context context;
    public final File file;
    public final String objectId;
    public final String odmCode;
    public final String resType;
    public final String fileName;
    public final FileUploadResultListener resultListener;

    @Deprecated
    public static final String CAMERA_VIEW = "camera-view";
    public static final String CAMERA_VIEWANGLE = "camera-viewangle";
    public static final String CAMERA_VOICE = "camera-voice";

    /**
     * buildFileName and start act only on these two v2 values.
     */
    public static final String CAMERA_VIEWANGLE_V2 = "camera-viewangle/v2";
    public static final String CAMERA_VOICE_V2 = "camera-voice/v2";

    /**
     * A per-instance formatter giving the time of day to the second; only voice keys use it.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");

    public UploadFileUtils(Context context, File file, String objectId, String odmCode, @ResType String resType
            , String fileName,
                           FileUploadResultListener fileUploadResultListener) {
        this.context = context;
        this.file = file;
        this.objectId = objectId;
        this.odmCode = odmCode;
        this.resType = resType;
        this.fileName = fileName;
        this.resultListener = fileUploadResultListener;
    }

    /**
     * Builds the storage key from resType. For voice, objectId "c1" at 14:25:30 gives
     * "voice.c1.142530.g726". For a view angle, fileName "2.png" gives "angle.c1.2.jpg": the text
     * before the first dot, always with a .jpg ending. Any other type returns null.
     */
    private String buildFileName() {
        if (resType.equals(CAMERA_VOICE_V2)) {
            return "voice." + objectId + "." + timeFormat.format(new Date(System.currentTimeMillis())) + ".g726";
        } else if (resType.equals(CAMERA_VIEWANGLE_V2)) {
            return "angle." + objectId + "." + fileName.split("\\.")[0] + ".jpg";
        }
        return null;
    }

    /**
     * Starts the chain and returns at once; results arrive only through resultListener.
     */
    public void start() {
        final String fileKey = buildFileName();
        // Query for the token request: sid is the access token as it stands when start() is
        // called, and file is the key the upload will use.
        Map<String, String> param = new HashMap<>();
        param.put("sid", AppApplication.access_token);
        param.put("oid", objectId);
        param.put("odm", odmCode);
        param.put("rsctype", resType);
        param.put("file", fileKey);
        final AQuery aQuery = new AQuery(context);
        aQuery.ajax(ServerAPI.HOSTNAME + ServerAPI.GetRscuploadToken +
                        "?" +
                        HttpUtils.map2String(param),
                String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        try {
                            // A null result means the handler rejected the response, so the token
                            // step reports failure.
                            JSONObject result = AjaxCallbackHandler.handleCallback(context, TAG, url, object,
                                    status);
                            if (result != null) {
                                // Both fields are required: getString throws if either is missing,
                                // and the outer catch turns that into failure() and finish().
                                final String uploadUrl =
                                        result.getJSONObject("result").getString("url");
                                final String uploadToken =
                                        result.getJSONObject("result").getString("token");


                                UploadManager uploadManager = new UploadManager();
                                // Uploads the file under fileKey using the token from the first
                                // step; the handler runs when the upload ends.
                                uploadManager.put(file, fileKey, uploadToken,
                                        new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key,
                                                                 ResponseInfo info,
                                                                 JSONObject res) {
                                                // A failed upload ends the chain here, without a
                                                // second call to the gateway.
                                                if (!info.isOK()) {
                                                    resultListener.failure();
                                                    resultListener.finish();
                                                    return;
                                                }
                                                res.toString();

                                                // A fresh query for the reporting call: odm and
                                                // rsctype are not sent, only sid, oid, url and, for
                                                // view angles, seq.
                                                Map<String, String> param = new HashMap<>();
                                                param.put("sid", AppApplication.access_token);
                                                param.put("oid", objectId);

                                                final String setCameraViewAngleAPI;
                                                String tmpUrl;
                                                // Joins the base and key with exactly one slash:
                                                // "base" with "k.jpg" gives "base/k.jpg", and
                                                // "base/" gives the same result.
                                                if (!uploadUrl.endsWith("/")) {
                                                    tmpUrl = uploadUrl + "/" + key;
                                                } else {
                                                    tmpUrl = uploadUrl + key;
                                                }
                                                param.put("url", tmpUrl);
                                                // Kept as the fallback URL for success() when the
                                                // gateway's reply carries none.
                                                final String resultUrl = tmpUrl;
                                                if (resType.equals(CAMERA_VIEWANGLE_V2)) {
                                                    // seq is the part of fileName before its first dot,
                                                    // the same part used in the key; for "2.png" it is
                                                    // "2".
                                                    param.put("seq", fileName.split("\\" +
                                                            ".")[0]);
                                                    setCameraViewAngleAPI = ServerAPI.HOSTNAME + ServerAPI
                                                            .SetCameraViewAngle +
                                                            "?" +
                                                            HttpUtils.map2String(param);
                                                } else if (resType.equals
                                                        (CAMERA_VOICE_V2)) {
                                                    setCameraViewAngleAPI = ServerAPI.HOSTNAME + ServerAPI.SendCameraVoice +
                                                            "?" +
                                                            HttpUtils.map2String(param);
                                                } else {
                                                    setCameraViewAngleAPI = null;
                                                }

                                                aQuery.ajax(setCameraViewAngleAPI,
                                                        String.class,
                                                        new AjaxCallback<String>() {
                                                            @Override
                                                            public void callback(String url,
                                                                                 String object,
                                                                                 AjaxStatus status) {
                                                                try {
                                                                    JSONObject result =
                                                                            AjaxCallbackHandler.handleCallback(context, TAG,
                                                                                    url, object,
                                                                                    status);
                                                                    if (result != null){
                                                                        // optString returns an empty string when url is
                                                                        // absent, so a reply without it falls back to
                                                                        // resultUrl instead of failing.
                                                                        String obtainedResultUrl = result.getJSONObject("result").optString("url");
                                                                        if(!TextUtils.isEmpty(obtainedResultUrl)){
                                                                            resultListener.success(obtainedResultUrl);
                                                                        }else {
                                                                            resultListener.success(resultUrl);
                                                                        }
                                                                    } else {
                                                                        resultListener.failure();
                                                                    }
                                                                } catch (Exception e) {
                                                                    ExceptionHandler.handleError(AppApplication.getAppContext(), e);
                                                                    resultListener.failure();
                                                                } finally {
                                                                    // The finally block makes finish() follow both the
                                                                    // success and the failure of the reporting step,
                                                                    // including when an exception was handled.
                                                                    resultListener.finish();
                                                                }
                                                            }
                                                        });
                                            }
                                        }, null);
                            } else {
                                resultListener.failure();
                                resultListener.finish();
                            }
                        } catch (Exception e){
                            if(LogSwitch.isLogOn){
                                e.printStackTrace();
                            }
                            ExceptionHandler.handleError(AppApplication.getAppContext(),e);
                            resultListener.failure();
                            resultListener.finish();
                        }
                    }
                });
    }

    /**
     * Outcome callbacks; finish() follows success() or failure(), so callers can put cleanup
     * there.
     */
    public interface FileUploadResultListener {
        void success(String resultUrl);
        void failure();
        void finish();
    }

    /**
     * Has no members and no retention setting, so it only labels the resType parameter; the
     * recognised strings are the constants above.
     */
    public @interface ResType {}
}
