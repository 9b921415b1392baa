/*
 * Runs two asynchronous steps in order. LockRequestLinks first fetches an RscuploadToken for the
 * lock and file name. The Qiniu UploadManager then puts the file under the key fileName using that
 * token. Whichever callback ends the chain calls success or failure on the listener, and then
 * finish.
 */
package com.talletia.smartlock;

import com.peltelin.LogSwitch;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.talletia.smartlock.request.LockRequestLinks;

import java.io.File;

import lib.zte.homecare.entity.RscuploadToken;
import lib.zte.homecare.entity.cloud.CloudError;

import org.json.JSONObject;

/**
 * Uploads a member's custom portrait of one lock: asks the lock's upload-token link for a token for
 * fileName, puts the file with it and reports the picture's address (token url + "/" + key). Every
 * path ends with finish(); a missing link, a token error or a failed upload report failure() first.
 */
public class UploadCustomPortraitFile {
    public final File file;
    public final String fileName;
    public final String lockId;
    public final FileUploadResultListener listener;

    public UploadCustomPortraitFile(File file, String fileName, String lockId, FileUploadResultListener listener) {
        this.file = file;
        this.fileName = fileName;
        this.lockId = lockId;
        this.listener = listener;
    }

    /**
     * Nothing is sent until this runs, and each call starts a fresh token request.
     */
    public void start() {
        LockRequestLinks.getLockRscUploadToken(lockId, fileName, new LockRequestLinks.ResponseResult() {
            @Override
            public void success(Object obj) {
                // Anything other than an RscuploadToken, null included, goes through this
                // callback's own fail(), so failure and finish still fire.
                if (!(obj instanceof RscuploadToken)) {
                    fail(null);
                    return;
                }
                // The url is kept so that the completion handler can join it to the key it gets
                // back.
                final String remoteUrl = ((RscuploadToken) obj).getUrl();
                try {
                    // The final null means default upload options.
                    new UploadManager().put(file, fileName, ((RscuploadToken) obj).getToken(), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // A missing info, or one that is not OK, counts as a failed upload.
                            if (info != null && info.isOK()) {
                                // A null url becomes an empty base. The slash is added only when
                                // the url lacks one, so the url "img" with the key "a.png" gives
                                // "img/a.png", and "img/" gives the same result.
                                String base = remoteUrl == null ? "" : remoteUrl;
                                listener.success(base.endsWith("/") ? base + key : base + "/" + key);
                            } else {
                                listener.failure();
                            }
                            listener.finish();
                        }
                    }, null);
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    // A put that throws right away is reported the same way as a token error.
                    fail(null);
                }
            }

            @Override
            public void fail(CloudError error) {
                listener.failure();
                listener.finish();
            }
        });
    }

    public interface FileUploadResultListener {
        void success(String pictureUrl);

        void failure();

        void finish();
    }
}
