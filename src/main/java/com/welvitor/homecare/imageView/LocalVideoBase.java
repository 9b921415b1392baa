/*
 * Shows a local video as one page of an image viewer. getView builds the page from a layout with a
 * still image, a play button, a loading row and a container that takes the VideoPlay view, and
 * subclasses start playback through playVideo. The VideoPlay callbacks swap which of these views
 * is visible as playback starts, fails or ends. Sharing checks an application-wide cache of share
 * URLs, keyed by video path, and asks getShareUrl when the cache has no usable entry; GetShortUrl
 * fetches a short link and feeds it back into the same path. pause, resume, stop and onDestroy are
 * passed on to the player, and stop also cancels any OSS upload.
 */
package com.welvitor.homecare.imageView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.OSSDataObject;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.entity.sechost.ShareUrl;
import com.welvitor.homecare.share.ShareEntity;
import com.welvitor.homecare.utils.CoverityUtil;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.view.VideoPlay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketPermission;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;

import uk.co.senab.photoview.PhotoViewAttacher;

public abstract class LocalVideoBase extends ImageBase {

    public ProgressBar progressBar;
    public LinearLayout rlLoading;
    public FrameLayout contentLayout;
    /**
     * Created in getView, so pause and resume must not run before getView has been called.
     */
    public VideoPlay videoPlay;
    /**
     * Stays null until the play button is first clicked, and is reset to null after an error or
     * when playback completes; release and isPlaying use null to mean that no player was started.
     */
    public View playView;
    /**
     * Upload in progress, if any; cancelUpload and cancelListener cancel it only when it is set.
     */
    public OSSDataObject oss;
    public PhotoViewAttacher.PhotoViewAttacherInterface photoViewAttacherInterface;
    /**
     * Set by saveMyBitmap before its background write begins.
     */
    public String uploadImagePath;
    public ImageView videoPlayView;
    /**
     * Lets the TipDialog's cancel action abort the running upload.
     */
    public final TipDialog.CancelListener cancelListener = new TipDialog.CancelListener() {

        @Override
        public void cancel() {
            cancelUpload();

        }
    };

    /**
     * Only stores the activity and item; the views and the player are created later, in getView.
     */
    public LocalVideoBase(Activity context, PhoneImageListData phoneImageListData) {
        this.context = context;
        this.phoneImageListData = phoneImageListData;
    }

    /**
     * Takes the long URL as params[0] and returns its short form, or that same long URL if any
     * step fails.
     */
    public class GetShortUrl extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            // Fallback result: non-200 replies and exceptions both leave the input URL unchanged.
            String shareUrl = params[0];
            InputStream is = null;
            try {
                // The request URL is a prefix looked up in AppApplication.requestUrl, followed by
                // the URL-encoded long URL; if the prefix is not a valid URL, the exception is
                // caught and the long URL is returned.
                String path = AppApplication.requestUrl.optString("api.t.sina.com.cn/short_url") + URLEncoder.encode(params[0], "UTF-8");
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 15 seconds, and either timeout ends in the
                // fallback.
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.setRequestMethod("GET");
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    byte[] data = readStream(is);
                    String result = new String(data);
                    // Expects a JSON array whose first object holds url_short; a missing key or an
                    // empty array throws, and the long URL is kept.
                    JSONArray jsonArray = new JSONArray(result);
                    shareUrl = jsonArray.optJSONObject(0).getString("url_short");
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return shareUrl;
        }

        /**
         * Copies the whole stream in 1024-byte chunks until read returns -1, and closes the input
         * stream itself.
         */
        private byte[] readStream(InputStream inStream) throws Exception {
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            CoverityUtil
                    .checkPermission(new SocketPermission(Arrays.toString(buffer), "connect"));
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            outSteam.close();
            inStream.close();
            return outSteam.toByteArray();
        }

        @Override
        public void onPostExecute(String shareUrl) {
            if (tip != null) {
                tip.dismiss();
            }
            if (!TextUtils.isEmpty(shareUrl)) {
                // Caches the upload URL under the video path, then runs doShare again through the
                // share listener, so the share can now find the cached entry.
                getUploadUrl().setShortUrl(shareUrl);
                AppApplication.getInstance().getUploadShareUrl().put(phoneImageListData.getVideoPath(), getUploadUrl());
                if (getShareListener() != null) {
                    getShareListener().onClick(null);
                }
            } else {
                ToastUtil.makeText(R.string.share_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    public void getShareUrl() {

    }

    /**
     * Shares right away only if the cache holds both an origin URL and a short URL for this video
     * path; otherwise it falls back to getShareUrl.
     */
    public void doShare() {

        ShareUrl shareUrl = AppApplication.getInstance().getUploadShareUrl().get(phoneImageListData.getVideoPath());
        if (shareUrl == null || TextUtils.isEmpty(shareUrl.getOriginUrl()) || TextUtils.isEmpty(shareUrl.getShortUrl())) {
            getShareUrl();
        } else {
            getUploadUrl().setOriginUrl(shareUrl.getOriginUrl());
            getUploadUrl().setShortUrl(shareUrl.getShortUrl());
            // Shares the current still bitmap after copying the cached URLs into the upload URL
            // holder.
            umengShare(new ShareEntity(localPicBM), false);
        }
    }

    @Override
    public View.OnClickListener getShareListener() {
        // Each call returns a new listener, and each listener simply runs doShare.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doShare();
            }
        };
    }

    @Override
    public View getView() {

        // The layout comes from getID, so a subclass can swap it as long as the view ids used
        // below stay present.
        View view = View.inflate(context, getID(), null);
        contentLayout = (FrameLayout) view.findViewById(R.id.content_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        videoPlay = new VideoPlay(context, new VideoPlay.VideoPlayState() {

            @Override
            public void error(String errorText) {
                // On error, the player view is detached and the player destroyed, and playView is
                // reset to null so the next click builds a new player view.
                if (playView != null) {
                    contentLayout.removeView(playView);
                }
                videoPlay.removeUIMessage();
                videoPlay.onDestory();
                playView = null;
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void complete() {
                // On completion the page goes back to its idle state: still image and play button
                // shown, spinner and loading row hidden.
                if (playView != null) {
                    contentLayout.removeView(playView);
                }
                videoPlay.removeUIMessage();
                videoPlay.onDestory();
                playView = null;
                imageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                rlLoading.setVisibility(View.GONE);
                videoPlayView.setVisibility(View.VISIBLE);
            }

            @Override
            public void play() {
                if (playView != null) {

                    // addView throws IllegalStateException when playView already has a parent, for
                    // example on a second play callback; the exception is swallowed so the
                    // visibility changes below still take place.
                    try {
                        contentLayout.addView(playView);
                    } catch (IllegalStateException e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }

                    playView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    videoPlayView.setVisibility(View.GONE);
                    rlLoading.setVisibility(View.GONE);

                } else {
                    // The play callback came before any player view existed, so the still image
                    // stays in place.
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Assigned after the player is created; this is safe only because the callbacks above run
        // later, once playback starts.
        imageView = (ImageView) view.findViewById(R.id.imageView);
        rlLoading = (LinearLayout) view.findViewById(R.id.rl_loading);
        videoPlayView = (ImageView) view.findViewById(R.id.vedioView);
        videoPlayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // First click only: gets the player's view, keeps it hidden and shows the loading
                // row until the play callback adds it to the container.
                if (playView == null) {
                    playView = videoPlay.getVideoPlayView();
                    playView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    videoPlayView.setVisibility(View.GONE);
                    rlLoading.setVisibility(View.VISIBLE);
                }
                // Runs on every click, so later clicks restart playback with the same player view.
                playVideo();
            }
        });

        // Taps on the image or the container go to the viewer's interface, when one is set.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (photoViewAttacherInterface != null) {
                    photoViewAttacherInterface.onPhotoViewClick();
                }
            }
        });
        contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (photoViewAttacherInterface != null) {
                    photoViewAttacherInterface.onPhotoViewClick();
                }
            }
        });
        return view;
    }

    /**
     * Subclasses start playback here; they are expected to drive the VideoPlay callbacks from
     * getView.
     */
    public abstract void playVideo();

    /**
     * Video pages offer no delete, cancel or download actions, so these listeners are null.
     */
    @Override
    public View.OnClickListener getDeleteListener() {
        return null;
    }

    @Override
    public View.OnClickListener getCancelListener() {
        return null;
    }

    @Override
    public View.OnClickListener getDownListener() {
        return null;
    }

    @Override
    public void pause() {
        pauseVideo();
    }

    private void pauseVideo() {
        videoPlay.onPause();
    }

    @Override
    public void resume() {
        resumeVideo();
    }

    private void resumeVideo() {
        videoPlay.start();
    }

    /**
     * Releases the player only if it was started, and always cancels any upload.
     */
    @Override
    public void stop() {
        releaseVideo();
        cancelUpload();
    }

    private void releaseVideo() {
        // playView being non-null is the sign that a click started the player.
        if (videoPlay != null && playView != null) {
            videoPlay.onStop();
            videoPlay.onDestory();
        }
    }

    public void cancelUpload() {
        if (oss != null) {
            oss.cancel();
        }
    }

    /**
     * Same release as in stop, but any upload is left running.
     */
    @Override
    public void onDestroy() {
        if (videoPlay != null && playView != null) {
            videoPlay.onStop();
            videoPlay.onDestory();
        }
    }

    @Override
    public boolean isPlaying() {
        // Returns false if playback was never started on this page.
        if (videoPlay != null && playView != null) {
            return videoPlay.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Returns false if no bitmap is loaded. Otherwise it picks a timestamped path in the member's
     * image folder, writes the file on a new thread and returns true right away, so the file may
     * not exist yet when the method returns.
     */
    public boolean saveMyBitmap(final String member_id) {
        if (localPicBM == null) {
            return false;
        }

        uploadImagePath = AppApplication.fileIO.getImageFileDirectory(member_id) + "/" + System.currentTimeMillis() + ".jpg";
        new Thread(new Runnable() {
            @Override
            public void run() {
                File f = new File(uploadImagePath);
                FileOutputStream fOut = null;
                try {
                    f.createNewFile();
                    fOut = new FileOutputStream(f);
                    localPicBM.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                } catch (IOException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                } finally {
                    if (fOut != null) {
                        try {
                            fOut.close();
                        } catch (IOException e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();

        return true;
    }


    /**
     * Layout inflated by getView; it must contain every view id that getView looks up.
     */
    @Override
    public int getID() {
        return R.layout.image_video_view;
    }

}
