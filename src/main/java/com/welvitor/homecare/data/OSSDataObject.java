/*
 * Downloads a video playlist from a URL into a per-host directory on a background thread. It then
 * fetches a temporary upload token for that host and account and uploads the saved file to OSS
 * object storage. Progress, failure or the token's download URL go back through
 * UploadStateListener. The chain runs in order: downloadAndUpload's onPostExecute calls
 * uploadFile, and the token reply calls createOssClient and then doUpload. Every step checks the
 * shared canceled flag before calling the listener. Upload callbacks are cast to Activity for
 * runOnUiThread, so the context must be an Activity.
 */
package com.welvitor.homecare.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.utils.CoverityUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import lib.zte.homecare.entity.CloudOSSToken;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class OSSDataObject {

    public final Context context;
    public final UploadStateListener listener;
    /**
     * Time in milliseconds of the last progress report forwarded to the UI; it starts at 0, so the
     * first progress callback always passes the 500 ms throttle in doUpload.
     */
    public long lastProgressTime;
    /**
     * Set only once doUpload starts the put, so a cancel before that point has no task to stop and
     * relies on the canceled flag instead.
     */
    public OSSAsyncTask uploadTask;
    /**
     * Rebuilt by createOssClient for each token reply, since it carries that token's temporary
     * credentials.
     */
    public OSS ossClient;
    /**
     * Never reset to false, so a canceled instance stays silent for any later call.
     */
    public boolean canceled;

    public OSSDataObject(Context context, UploadStateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The download AsyncTask is not kept, so a running download still finishes, but onPostExecute
     * then sees canceled and neither uploads nor reports failure.
     */
    public void cancel() {
        canceled = true;
        if (uploadTask != null)
            uploadTask.cancel();
    }

    public void downloadAndUpload(final String videoUrl, final String host, final String account) {
        new AsyncTask<Void, Void, String>() {

            @Override
            public String doInBackground(Void... params) {
                // An empty URL skips everything and falls through to return null, which
                // onPostExecute reports as a download error.
                if (!android.text.TextUtils.isEmpty(videoUrl)) {
                    File path = new File(AppApplication.fileIO.getVideoFileDirectory(host));
                    if (!path.exists())
                        path.mkdirs();
                    // Names the file after the current time in milliseconds, e.g. dir/123456.m3u8,
                    // so separate calls get separate files unless two start in the same
                    // millisecond.
                    String filePath = path.getAbsolutePath() + "/" + System.currentTimeMillis()
                            + ".m3u8";
                    File file = new File(filePath);
                    // A file left with the same name is removed first so createNewFile starts from
                    // an empty file; the permission check runs before the delete.
                    if (file.exists()) {
                        CoverityUtil.checkPermission(new FilePermission(file.getName(), "delete"));
                        file.delete();
                    }
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        if (LogSwitch.isLogOn)
                            e.printStackTrace();
                        return null;
                    }
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        URL url = new URL(videoUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        inputStream = connection.getInputStream();
                        outputStream = new FileOutputStream(file);
                        // Copies the response body in 1024-byte chunks until read returns -1; a
                        // 3000-byte body takes reads of 1024, 1024 and 952 bytes.
                        byte buffer[] = new byte[1024];
                        int length = 0;
                        while ((length = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }
                        outputStream.flush();
                        // The path is returned only after a full copy and flush; any exception
                        // below logs and falls through to return null.
                        return filePath;
                    } catch (MalformedURLException e) {
                        if (LogSwitch.isLogOn)
                            e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        if (LogSwitch.isLogOn)
                            e.printStackTrace();
                    } catch (IOException e) {
                        if (LogSwitch.isLogOn)
                            e.printStackTrace();
                    } finally {
                        // Each stream is closed in its own try, so a failing close of one does not
                        // skip the other.
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                if (LogSwitch.isLogOn)
                                    e.printStackTrace();
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                if (LogSwitch.isLogOn)
                                    e.printStackTrace();
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                // Runs on the UI thread after doInBackground; a non-empty path moves on to the
                // token request, and null is reported as failure unless canceled.
                if (!canceled && !TextUtils.isEmpty(result)) {
                    uploadFile(host, account, result);
                } else {
                    if (!canceled && listener != null)
                        listener.fail("download error");
                }
            }
        }.execute();
    }

    public void uploadFile(final String host, String account, final String path) {
        // Requests a temporary upload token for the device host resolved from host and for
        // account; the reply arrives through the listener below.
        HttpAdapterManger.getCameraRequest().getOSSToken(AppApplication.devHostPresenter.getDevHost(host), account,
                new ZResponse("/api/v3/get-ossupload-token",
                        new ResponseListener() {
                            @Override
                            public void onError(String errorInfo, int tag) {
                                if (!canceled && listener != null)
                                    listener.fail("");
                            }

                            @Override
                            public void onSuccess(String requestTag, Object requestResult) {
                                // Returning before building a client means a cancel during the
                                // token request stops the upload from ever starting.
                                if (canceled)
                                    return;
                                try {
                                    CloudOSSToken result = null;
                                    // A reply that is not a CloudOSSToken, or a failure while
                                    // setting up the client or the put, lands in the catch and is
                                    // reported as getOSSToken exception.
                                    result = (CloudOSSToken) requestResult;
                                    createOssClient(result.getAccessKeyId(),
                                            result.getAccessKeySecret(), result.getSecurityToken(),
                                            result.getEndpoint());
                                    // The token's key becomes the object name in the bucket, path
                                    // is the local file, and the download URL is what success
                                    // later reports.
                                    doUpload(result.getBucketName(), result.getKey(),
                                            result.getDownloadUrl(), path);
                                } catch (Exception e) {
                                    if (LogSwitch.isLogOn)
                                        e.printStackTrace();
                                    if (!canceled && listener != null)
                                        listener.fail("getOSSToken exception");
                                }
                            }
                        }));
    }

    private void createOssClient(String accessKeyId, String accessKeySecret,
            String securityToken, String endpoint) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId,
                accessKeySecret, securityToken);

        ClientConfiguration conf = new ClientConfiguration();
        // Connection and socket timeouts of 15000 ms, at most 5 concurrent requests, and up to 2
        // retries per failed request.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        // Turns on SDK logging regardless of LogSwitch.isLogOn.
        OSSLog.enableLog();

        ossClient = new OSSClient(context.getApplicationContext(), endpoint,
                credentialProvider, conf);
    }

    /**
     * path is the object key in the bucket and filename the local file path, matching the argument
     * order of the PutObjectRequest constructor.
     */
    private void doUpload(final String bucket_name, String path, final String downloadUrl,
            final String filename) {

        PutObjectRequest put = new PutObjectRequest(bucket_name, path, filename);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, final long currentSize,
                    final long totalSize) {

                final long curTime = System.currentTimeMillis();

                // Drops callbacks within 500 ms of the last forwarded one; with callbacks at 1000,
                // 1300 and 1600 ms, the first and third are forwarded.
                if (curTime - lastProgressTime > 500) {
                    lastProgressTime = curTime;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            // A zero total is skipped to avoid dividing by zero; multiplying
                            // before dividing keeps precision, so 512000 of 2048000 bytes gives
                            // 25.
                            if (!canceled && listener != null && 0L != totalSize) {
                                listener.progress((int) ((currentSize * 100L) / totalSize));
                            }
                        }
                    });
                }

            }
        });

        // Kept in uploadTask so cancel can stop the running put.
        uploadTask = ossClient.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                if (!canceled && listener != null)
                                    listener.success(downloadUrl);
                            }
                        });

                    }

                    @Override
                    public void onFailure(PutObjectRequest request, final ClientException clientException,
                            final ServiceException serviceException) {

                        // If both exceptions are non-null, fail is posted twice, once with each
                        // message.
                        if (clientException != null) {
                            if (LogSwitch.isLogOn)
                                clientException.printStackTrace();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!canceled && listener != null)
                                        listener.fail(clientException.getMessage());
                                }
                            });

                        }

                        if (serviceException != null) {

                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!canceled && listener != null)
                                        listener.fail(serviceException.getRawMessage());
                                }
                            });

                        }
                    }
                });
    }

    /**
     * Callbacks raised from doUpload are posted to the UI thread; progress is a whole percentage
     * from integer division.
     */
    public interface UploadStateListener {
        public void progress(int progress);

        /**
         * errorInfo may be empty, as after a failed token request.
         */
        public void fail(String errorInfo);

        /**
         * url is the download URL that came with the upload token, not anything from the put
         * result.
         */
        public void success(String url);
    }
}
