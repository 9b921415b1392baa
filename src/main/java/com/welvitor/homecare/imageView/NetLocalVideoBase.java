/*
 * Shows a cloud-stored video event and lets the user play, share, download or delete it. Play,
 * share and download each set the shared `mode` field and then call checkAndDispatch. That method
 * probes the video URL on a new thread and, back on the main thread, either queues a download
 * (MODE_DOWNLOAD) or calls playOrDecrypt. playOrDecrypt streams an unencrypted video straight to
 * the player when playing. Otherwise it fetches the file through OkDownload, reusing a finished
 * task with the same tag, and then plays the local copy or passes it to uploadVideo, which uploads
 * a jpeg and then the mp4 to OSS and builds a share link. The thumbnail is loaded by show()
 * through Glide into `target`. onDestroy unregisters the listeners of tasks started here and
 * cancels a pending URL check.
 */
package com.welvitor.homecare.imageView;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.httpRequestAdapter.HttpAdapterManger;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.AESKey;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.talletia.smartlock.sdk.StringUtil;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.data.OSSDataObject;
import com.welvitor.homecare.download.DownEncryptMode;
import com.welvitor.homecare.download.VideoDownloadManager;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.glideForEncryptPicture.Picture;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.FileUtils;
import com.welvitor.homecare.utils.permission.PERMISSION_STATE;
import com.welvitor.homecare.utils.permission.RxListener;
import com.welvitor.homecare.utils.permission.RxPermissionUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.emc.EMCVideoEncrypt;
import lib.zte.homecare.utils.MD5Util;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libijk.VideoDownloadBean;

import uk.co.senab.photoview.PhotoViewAttacher;

public class NetLocalVideoBase extends LocalVideoBase {

    /**
     * Values for `mode`. The URL-check callback and the download's onFinish read `mode` when they
     * run, not when the request started, so a later action changes what an earlier pending request
     * does.
     */
    public final int MODE_SHARE = 0;
    public final int MODE_PLAY = 1;
    public final int MODE_DOWNLOAD = 2;
    public int mode = MODE_SHARE;
    /**
     * Receives the decoded thumbnail from show(). It is created once in the constructor and reused
     * for both the plain and the decrypting Glide load.
     */
    public BaseTarget<Bitmap> target;
    /**
     * The in-flight URL check from checkAndDispatch; disposeCheck cancels it before a new check
     * starts and in onDestroy.
     */
    public Disposable disposable;
    /**
     * Tasks started by playOrDecrypt, kept so onDestroy can unregister their listeners; entries
     * are only added, never removed.
     */
    public List<DownloadTask> downloadTasks = new ArrayList<>();
    public Activity activity;

    public NetLocalVideoBase(Activity activity, PhoneImageListData phoneImageListData) {
        super(activity, phoneImageListData);
        this.activity = activity;
        // On failure the placeholder image is shown; on success the bitmap is kept in localPicBM,
        // which makes show() skip loading the next time.
        target = new SimpleTarget<Bitmap>() { // 获取加密图片
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                getImageView().setImageResource(R.drawable.figure_big);
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                localPicBM = resource;
                imageView.setImageBitmap(localPicBM);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        };
    }

    @Override
    public View.OnClickListener getDownListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download needs both storage permissions. Only PERMISSION_OK sets MODE_DOWNLOAD
                // and starts the check; any other result leaves `mode` and the UI unchanged.
                RxPermissionUtil.getPermission(activity,
                        activity.getString(R.string.zhc_write_title),
                        activity.getString(R.string.cancel),
                        activity.getString(R.string.zhc_permission_set),
                        new RxListener() {
                            @Override
                            public void onResult(PERMISSION_STATE permission_state) {
                                if(PERMISSION_STATE.PERMISSION_OK == permission_state){
                                    mode = MODE_DOWNLOAD;
                                    checkAndDispatch(getVideoPath());
                                }
                            }
                        },Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

        };
    }

    @Override
    public View.OnClickListener getDeleteListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event's emid is sent both alone and as the only element of emcArray. A
                // TipDialog stays up until the server answers; both onError and onSuccess dismiss
                // it after a toast.
                JSONArray emcArray = new JSONArray();
                final String emid = phoneImageListData.getEmid();
                emcArray.put(emid);
                tip = new TipDialog(context, "");
                tip.show();
                HttpAdapterManger.getMessageRequest().removeSelEmcList(
                        getOid(),
                        String.valueOf(1),
                        emid,
                        emcArray,
                        null,
                        50,
                        new ZResponse("/api/v3/emc/remove-emc", new ResponseListener() {
                            @Override
                            public void onError(String error, int errorCode) {
                                Toast.makeText(AppApplication.getInstance(), R.string.fail_delete_cautions, Toast.LENGTH_SHORT).show();
                                tip.dismiss();
                            }

                            @Override
                            public void onSuccess(String response, Object parsedData) {
                                Toast.makeText(AppApplication.getInstance(), R.string.suc_delete_cautions, Toast.LENGTH_SHORT).show();
                                tip.dismiss();
                            }
                        }));
            }
        };
    }

    @Override
    public void playVideo() {
        // Setting MODE_PLAY before the check makes the URL-check callback route into
        // playOrDecrypt.
        mode = MODE_PLAY;
        checkAndDispatch(getVideoPath());
    }


    private void downloadVideo() {
        // A stream already known to VideoDownloadManager is not queued again, and the same "added"
        // toast is shown as for a new download. With 5 or more downloads running the request is
        // refused, so the sixth concurrent download only shows the limit toast.
        if (VideoDownloadManager.getInstance().isExist(phoneImageListData.getVideoStream())) {
            Toast.makeText(AppApplication.getInstance(), context.getString(R.string.video_download_add_tip), Toast.LENGTH_SHORT).show();
        } else if (VideoDownloadManager.getInstance().getDownloadingNum() >= 5) {
            Toast.makeText(AppApplication.getInstance(), context.getString(R.string.video_download_num_limit), Toast.LENGTH_SHORT).show();
        } else {
            VideoDownloadBean videoDownloadBean = new VideoDownloadBean();
            videoDownloadBean.setType(3);
            // The id is the current time in milliseconds narrowed to int by the cast.
            videoDownloadBean.setId((int) System.currentTimeMillis());
            videoDownloadBean.setDownloadUrl(phoneImageListData.getVideoPath());
            videoDownloadBean.setDuration(phoneImageListData.getVideoDurationTime());
            // The start time falls back to the detail time when the video start time is empty.
            videoDownloadBean.setStartTime(TextUtils.isEmpty(phoneImageListData.getVideoStartTime()) ? phoneImageListData.getDetailTime() : phoneImageListData.getVideoStartTime());
            videoDownloadBean.setPicUrl(phoneImageListData.getThumbUrl());
            videoDownloadBean.setOid(getOid());
            videoDownloadBean.setStream(getVideoPath());
            // The video and picture file names each come from their own currentTimeMillis call, so
            // the two numbers can differ.
            videoDownloadBean.setDownloadFilePath(VideoDownloadManager.downloadDir + System.currentTimeMillis() + ".mp4");
            videoDownloadBean.setPicFilePath(AppApplication.fileIO.getImageFileDirectory(getOid()) + System.currentTimeMillis() + ".jpg");
            videoDownloadBean.setUserName(AppApplication.UserName);
            videoDownloadBean.setFps(phoneImageListData.getFps());
            // An encryption method of 0 means unencrypted. A key is hex-encoded and stored only
            // when CameraUtils returns non-null bytes, so a mode can carry a method with no key.
            DownEncryptMode downEncryptMode = new DownEncryptMode();
            if (getVideoEncryMethod() != 0) {
                downEncryptMode.setVedio_encryptmethod(getVideoEncryMethod());
                byte[] bytesKey = CameraUtils.getBytesSessionKey(phoneImageListData.getCamera(), getVideoEncryKey());
                if (bytesKey != null) {
                    downEncryptMode.setVedio_mediakey(StringUtil.bytes2HexString(bytesKey));
                }
            }
            if (getThumbEncryMethod() != 0) {
                downEncryptMode.setImage_encryptmethod(getThumbEncryMethod());
                byte[] bytesKey = CameraUtils.getBytesSessionKey(phoneImageListData.getCamera(), getThumbEncryKey());
                if (bytesKey != null) {
                    downEncryptMode.setImage_mediakey(StringUtil.bytes2HexString(bytesKey));
                }
            }
            // The encryption JSON is attached only when the video method or getImageEncryMethod is
            // non-zero; otherwise the bean carries none.
            if (getVideoEncryMethod() != 0 || getImageEncryMethod() != 0) {
                videoDownloadBean.setEncryJsonImageAndVedio(new Gson().toJson(downEncryptMode));
            }
            VideoDownloadManager.getInstance().download(videoDownloadBean);
            Toast.makeText(AppApplication.getInstance(), context.getString(R.string.video_download_add_tip), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void getShareUrl() {
        // Setting MODE_SHARE makes both the URL-check callback and the download's onFinish end in
        // uploadVideo.
        mode = MODE_SHARE;
        checkAndDispatch(getVideoPath());
    }

    private void playOrDecrypt() {
        EMCVideoEncrypt emcVideoEncrypt = phoneImageListData.getEmcVideoEncrypt();
        Camera camera = phoneImageListData.getCamera();
        String url = getVideoPath();//请求地址
        // Only an unencrypted video in MODE_PLAY is streamed from its URL. An unencrypted video
        // being shared still goes through the download below, because uploadVideo needs a local
        // file.
        boolean plain = emcVideoEncrypt == null || emcVideoEncrypt.getVideo_encryptmethod() == 0;
        if (plain && MODE_PLAY == mode) {  // 未加密视频
            playUrl(url);
        } else {    // 加密视频，先解密后播放；分享时先下载到本地再上传
            // The session key is derived from the camera and the event's media key. A null result
            // for an encrypted video stops here with an error toast and no download.
            byte[] eKey = plain ? null : CameraUtils.getBytesSessionKey(camera, emcVideoEncrypt.getVideo_mediakey());
            if (!plain && eKey == null) {
                Toast.makeText(AppApplication.getInstance(), R.string.wo_data_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // The hex form of the session key (of the URL's MD5 for an unencrypted video) serves as
            // the OkDownload tag and as the file name. The same key therefore finds the same cached,
            // already-fetched file.
            String tag = plain ? MD5Util.transformMD5String(url) : StringUtil.bytes2HexString(eKey);
            // A previous task that finished with its file still on disk is reused without a new
            // request. If it is unfinished or its file is gone, the task is removed first so the
            // tag can be registered again.
            if (OkDownload.getInstance().hasTask(tag)) {
                DownloadTask task = OkDownload.getInstance().getTask(tag);
                if (task.progress.status == Progress.FINISH && FileUtils.isFileExists(task.progress.filePath)) {
                    // 已经下载了,直接显示
                    if (MODE_PLAY == mode) {
                        playUrl(task.progress.filePath);
                    } else if (mode == MODE_SHARE) {
                        uploadVideo(task.progress.filePath);
                    }
                    return;
                }
                task.remove(true);
            }
            GetRequest<File> request = OkGo.get(url);
            // One TipDialog per instance is kept in `tip`. The download callbacks below and
            // uploadVideo dismiss the same dialog.
            if (tip == null) {
                tip = new TipDialog(context, "");
            } else {
                tip.changeTipWhenShowing("");
            }
            // The file is stored under the camera's oid directory. The AES key, if any, travels with
            // the task in extra1.
            DownloadTask downloadTask = OkDownload.request(tag, request)
                    .fileName(getOid() + File.separator + tag)
                    .extra1(plain ? null : new AESKey(eKey))
                    .register(new DownloadListener(tag) {
                        @Override
                        public void onStart(Progress progress) {
                        }

                        @Override
                        public void onProgress(Progress progress) {

                        }

                        @Override
                        public void onError(Progress progress) {
                            // A failed download only dismisses the dialog and shows a toast;
                            // nothing is retried.
                            tip.dismiss();
                            Toast.makeText(AppApplication.getInstance(), R.string.wo_data_error, Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onFinish(File file, Progress progress) {
                            // The finished file's absolute path is handed on according to the
                            // current `mode`. In MODE_DOWNLOAD nothing is done, because that mode
                            // never reaches this method.
                            tip.dismiss();
                            if (MODE_PLAY == mode) {
                                playUrl(file.getAbsolutePath());
                            } else if (mode == MODE_SHARE) {
                                uploadVideo(file.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onRemove(Progress progress) {
                            tip.dismiss();
                        }
                    }).save();
            // Each started task is recorded so that onDestroy can unregister its listener.
            downloadTask.start();
            downloadTasks.add(downloadTask);
        }
    }

    private void playUrl(String url) {
        // The player receives a JSON object with "URL", a remote URL or a local file path, and
        // "isHideControl" set to false. A JSONException is only logged, and play is still called
        // with whatever was put.
        JSONObject obj = new JSONObject();
        try {
            obj.put("URL", url);
            obj.put("isHideControl", false);
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        videoPlay.play(obj);
    }


    // 检查视频地址是否可用，再按当前模式下载、播放或分享
    private void checkAndDispatch(final String urlPath)
    {
        // Cancelling an earlier check ensures that only the latest play, share or download request
        // dispatches.
        disposeCheck();
        // observeOn(Schedulers.newThread()) runs the map, and with it the network probe, off the
        // main thread; the second observeOn brings the result back to the main thread for UI work.
        disposable = Observable.just(urlPath)
                .observeOn(Schedulers.newThread())
                .map(new Function<String, Integer>() {
                    @Override
                    public Integer apply(String convertString) throws Exception {
                        // The probe yields 0 when the video looks usable, 1 for 404, any code of
                        // 500 or more, or a content length below 32, and -1 for any exception. For
                        // example, 200 with length 10 gives 1, an unknown length (-1) also gives
                        // 1, and 403 with a large length gives 0.
                        Integer result;
                        HttpURLConnection connection = null;
                        try {
                            URL url = new URL(convertString);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestMethod("GET");
                            connection.setRequestProperty("Content-Type","application/octet-stream");
                            connection.setDoInput(true);
                            connection.setRequestProperty("Connection", "Keep-Alive");
                            // The body is never read; only the length header and status code are
                            // used, and the connection is always disconnected in finally.
                            connection.connect();
                            int contentLength = connection.getContentLength();
                            int responseCode = connection.getResponseCode();
                            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode >= 500 || contentLength < 32) {
                                result = 1;
                            } else {
                                result = 0;
                            }
                        } catch (Exception e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
                            result = -1;
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        // Result 0 dispatches by `mode`. Results 1 and -1 both restore the play
                        // view, hide the loading view and differ only in the toast shown.
                        if(result == 0)
                        {
                            if(MODE_DOWNLOAD == mode){
                                downloadVideo();
                            }else{
                                playOrDecrypt();
                            }
                        }
                        else if(result == 1)
                        {
                            videoPlayView.setVisibility(View.VISIBLE);
                            rlLoading.setVisibility(View.GONE);
                            Toast.makeText(AppApplication.getInstance(), R.string.zhc_short_video_is_upping, Toast.LENGTH_SHORT).show();
                        }else
                        {
                            videoPlayView.setVisibility(View.VISIBLE);
                            rlLoading.setVisibility(View.GONE);
                            Toast.makeText(AppApplication.getInstance(), R.string.cloud_net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }
    /**
     * Each OSS upload ends in success(url). With an empty origin URL, the URL is the jpeg's: it is
     * stored and the mp4 upload starts. Otherwise the URL is the mp4's, and the share link becomes
     * vshareurl?addr=<encoded mp4 url>&pic=<encoded stored url>, which replaces the origin URL and
     * is passed to GetShortUrl. If building the link throws, the dialog is dismissed and a
     * share-failure toast is shown.
     */
    private void uploadVideo(final String filename)
    {
        final String oid = getOid();
        oss = new OSSDataObject(context, new OSSDataObject.UploadStateListener(){

            @Override
            public void success(String url)
            {
                if(TextUtils.isEmpty(getUploadUrl().getOriginUrl()))
                {
                    getUploadUrl().setOriginUrl(url);
                    oss.uploadFile(oid,"mp4",filename);
                }else
                {
                    ((ImageViewer)context).refreshUploadState(0,true);
                    tip.show();
                    try
                    {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(AppApplication.getServerInfo().getVshareurl());
                        stringBuilder.append("?addr=");
                        stringBuilder.append(URLEncoder.encode(url,"UTF-8"));
                        stringBuilder.append("&pic=");
                        stringBuilder.append(URLEncoder.encode(getUploadUrl().getOriginUrl(),"UTF-8"));
                        getUploadUrl().setOriginUrl(stringBuilder.toString());
                        new GetShortUrl().execute(stringBuilder.toString());
                    }catch (Exception e)
                    {
                        if(tip != null)
                        {
                            tip.dismiss();
                        }
                        Toast.makeText(AppApplication.getInstance(),R.string.share_fail,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void progress(int percent)
            {
                // The first progress report removes the dialog, and ImageViewer's own upload
                // indicator takes over. `context` must be an ImageViewer here and in the other
                // callbacks, or the cast throws.
                if(tip != null)
                {
                    tip.dismiss();
                }
                ((ImageViewer)context).refreshUploadState(percent,false);
            }

            @Override
            public void fail(String url)
            {
                if(tip != null)
                {
                    tip.dismiss();
                }
                ((ImageViewer)context).refreshUploadState(0,true);
                Toast.makeText(AppApplication.getInstance(),R.string.share_fail,Toast.LENGTH_SHORT).show();
            }
        });
        if(tip == null)
        {
            tip = new TipDialog(context,"");
        }else
        {
            tip.changeTipWhenShowing("");
        }
        // Cancelling the dialog runs the inherited cancelListener.
        tip.setCancelListener(this.cancelListener);
        tip.show();
        // With no uploaded image path, the current bitmap is saved and uploaded as jpeg first.
        // A saved image whose upload did not finish goes up first too. Otherwise the mp4 goes up
        // directly.
        if(TextUtils.isEmpty(uploadImagePath))
        {
            if(saveMyBitmap(oid))
            {
                oss.uploadFile(oid, "jpeg" , uploadImagePath);
            }else
            {
                // If the bitmap cannot be saved, no upload starts; the dialog is dismissed and a
                // share failure is shown.
                tip.dismiss();
                Toast.makeText(AppApplication.getInstance(), R.string.share_fail,Toast.LENGTH_SHORT).show();
            }
        }else if(TextUtils.isEmpty(getUploadUrl().getOriginUrl()))
        {
            oss.uploadFile(oid, "jpeg" , uploadImagePath);
        }else
        {
            oss.uploadFile(oid, "mp4" , filename);
        }
    }
    /**
     * Disposes only a subscription that is still active; null or already-disposed ones are
     * skipped.
     */
    private void disposeCheck()
    {
        if(disposable != null && !disposable.isDisposed())
        {
            disposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        // Each listener is unregistered by its task's tag. An exception is only logged, so one
        // failing task does not stop the rest or the disposal below.
        for (DownloadTask downloadTask : downloadTasks) {
            try {
                downloadTask.unRegister(downloadTask.progress.tag);
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        disposeCheck();
        super.onDestroy();
    }

    /**
     * Loading runs only while localPicBM is null. An empty image path shows the placeholder.
     * Method 0 loads the URL as a bitmap, and any other method loads a Picture carrying the path,
     * the method and the camera-derived key, which may be null. Either way the result arrives in
     * `target`.
     */
    @Override
    public void show(PhotoViewAttacher.PhotoViewAttacherInterface photoViewAttacherInterface) {
        this.photoViewAttacherInterface = photoViewAttacherInterface;
        videoPlayView.setVisibility(View.VISIBLE);
        if (localPicBM == null) {
            if (TextUtils.isEmpty(getImagePath())) {
                getImageView().setImageResource(R.drawable.figure_big);
            } else {
                int encryMethod = getImageEncryMethod();
                if (encryMethod == 0) { // 不加密
                    Glide.with(context).load(getImagePath()).asBitmap()
                            .into(target);
                } else {    // 加密
                    String key = getImgageEncryKey();
                    byte[] bytesKey = CameraUtils.getBytesSessionKey(phoneImageListData.getCamera(), key);
                    Glide.with(context).from(Picture.class).asBitmap()
                            .load(new Picture(getImagePath(), encryMethod, bytesKey))
                            .into(target);
                }
            }
        }
    }


}
