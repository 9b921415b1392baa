/*
 * Plays a clip whose URL may not be ready yet, decrypting through a local download when the clip
 * is encrypted. playVideo first probes the URL on a new thread with checkUrlThenPlay and
 * classifies the answer as 0 (reachable), 1 (not ready) or -1 (network failure). The
 * classification is delivered on the main thread. A reachable clip goes to prepareAndPlay. An
 * unencrypted clip streams straight from its URL. An encrypted one is fetched through an
 * OkDownload task keyed by its hex session key and played from the local file. checkSubscription,
 * downloadTasks and tip are shared between these steps, and onDestroy disposes the probe and
 * unregisters the download listeners. show() loads the thumbnail and, on the first call only,
 * clicks the play view after 200 ms.
 */
package com.welvitor.homecare.imageView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.peltelin.LogSwitch;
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
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.glideForEncryptPicture.Picture;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.emc.EMCVideoEncrypt;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 专门处理Hellow视频的类.
 * 播放hellow视频有,可能需要下载,播放，提示url不能访问等问题
 */
public class HellowVideoBase extends LocalVideoBase {
    /**
     * It is true until show() runs once, so the delayed auto-click happens a single time per
     * instance.
     */
    public Boolean firstShow = true;
    public HellowVideoBase(Activity context, PhoneImageListData phoneImageListData) {
        super(context, phoneImageListData);
    }

    @Override
    public void playVideo() {
        String videoPath = getVideoPath();
        checkUrlThenPlay(videoPath);
    }

    @Override
    public View.OnClickListener getShareListener() {
        return null;
    }

    public static void playDownloadedFile(HellowVideoBase hellowVideoBase, String absolutePath) {
        // The path is handed to the player as its URL, so the local decrypted file plays the same
        // way a remote URL would.
        hellowVideoBase.playUrl(absolutePath);
    }



    /**
     * 处理可以到达的逻辑
     */
    public static void onReachable(HellowVideoBase hellowVideoBase) {
        // The static form lets the probe's Rx consumer and the download listener enter the private
        // prepareAndPlay through an explicit instance.
        hellowVideoBase.prepareAndPlay();
    }

    /**
     * Holds the latest reachability probe, so cancelCheck and onDestroy can dispose it.
     */
    public Disposable checkSubscription;

    private void cancelCheck() {
        // Disposing an already-disposed or never-started probe is avoided, so calling this
        // repeatedly is harmless.
        if(checkSubscription != null && !checkSubscription.isDisposed()){
            checkSubscription.dispose();
        }
    }


    /**
     * Every task started by prepareAndPlay is kept here, including repeats of the same clip, so
     * onDestroy can unregister each listener.
     */
    public List<DownloadTask> downloadTasks = new ArrayList<>();
    private void prepareAndPlay() {
        String videoPath = getVideoPath();
        Camera camera = phoneImageListData.getCamera();

        EMCVideoEncrypt videoEncrypt = phoneImageListData.getEmcVideoEncrypt();
        // A missing encryption record is treated the same as method 0: the remote URL plays
        // directly and nothing is downloaded.
        if(videoEncrypt==null || videoEncrypt.getVideo_encryptmethod() == 0) {
            playUrl(videoPath);
            return;
        }

        byte[] sessionKey = CameraUtils.getBytesSessionKey(camera, videoEncrypt.getVideo_mediakey());
        // Without a session key the clip cannot be decrypted, so the user gets the data-error
        // toast and no download starts.
        if(sessionKey==null){
            Toast.makeText(AppApplication.getInstance(), R.string.wo_data_error,Toast.LENGTH_SHORT).show();
            return ;
        }

        // The hex form of the session key is both the task tag and the file name, so the same clip
        // maps to one task. A finished file is played directly; a task that is unfinished or whose
        // file is gone is removed and downloaded again.
        String mediaKey = StringUtil.bytes2HexString(sessionKey);
        //先检查这个任务
        if(OkDownload.getInstance().hasTask(mediaKey)){
            DownloadTask task =  OkDownload.getInstance().getTask(mediaKey);
            String downPath = task.progress.filePath;
            if(task.progress.status == Progress.FINISH && FileUtils.isFileExists(downPath)){
                playDownloadedFile(this, downPath);
                return;
            }else{
                task.remove(true);
            }
        }

        GetRequest<File> getRequest = OkGo.get(videoPath);
        // One dialog is reused across attempts; an existing one just has its text reset.
        if(tip == null){
            tip = new TipDialog(context, "");
        }else{
            tip.changeTipWhenShowing("");
        }

        // The file is saved under the camera's oid directory with the key as its name, for example
        // "<oid>/<mediaKey>". The listener is registered under the same mediaKey tag, so
        // unRegister(progress.tag) in onDestroy removes exactly this listener. The AESKey wrapping
        // the raw session key travels with the task as extra1.
        DownloadTask task = OkDownload.request(mediaKey, getRequest)
                .fileName(camera.getOid()+ File.separator+mediaKey)
                .extra1(new AESKey(sessionKey))
                .register(new DownloadListener(mediaKey) {
                    @Override
                    public void onStart(Progress progress) {
                        // The waiting tip appears only once the download actually starts.
                        tip.show();
                    }

                    @Override
                    public void onProgress(Progress progress) {
                    }

                    @Override
                    public void onError(Progress progress) {
                        tip.dismiss();
                        Toast.makeText(AppApplication.getInstance(), R.string.wo_data_error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        tip.dismiss();

                        // Playback switches to the finished local file's absolute path.
                        playDownloadedFile(HellowVideoBase.this, file.getAbsolutePath());
                    }

                    @Override
                    public void onRemove(Progress progress) {
                        tip.dismiss();
                    }
                })
                .save();
        task.start();
        downloadTasks.add(task);
    }

    @Override
    public void onDestroy() {
        for (DownloadTask downloadTask : downloadTasks) {
            try {
                // Only the listener is removed; the task itself is not stopped, so a running
                // download can continue after the view is gone. Errors are caught per task so one
                // failure does not skip the rest.
                downloadTask.unRegister(downloadTask.progress.tag);
            } catch (Exception e) {
                if(LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }

        // Disposing the probe stops its result from reaching this destroyed view.
        cancelCheck();
        super.onDestroy();
    }

    private void playUrl(String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("URL", url);
            jsonObject.put("isHideControl", false);
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        // play() is still called if building the JSON throws. The exception is only logged, so the
        // player may then get an object without the URL.
        videoPlay.play(jsonObject);
    }

    private void checkUrlThenPlay(String videoPath) {
        // A new probe first disposes the previous one, so after repeated taps only the latest
        // result is acted on.
        cancelCheck();
        // just() emits on the subscribing thread, but observeOn(Schedulers.newThread()) moves the
        // blocking HTTP check in map() off the main thread. The second observeOn brings the result
        // back for the toasts and playback.
        checkSubscription = Observable.just(videoPath).observeOn(Schedulers.newThread()).map(new Function<String, Integer>() {
            @Override
            public Integer apply(String s) throws Exception {
                int code = -1;
                HttpURLConnection con = null;
                try {
                    URL url= new URL(s);
                    con=(HttpURLConnection)url.openConnection();
                    con.setRequestMethod("GET");
                    con.setRequestProperty("Content-Type","application/octet-stream");
                    con.setDoInput(true);
                    con.setRequestProperty("Connection", "Keep-Alive");

                    con.connect();
                    int length = con.getContentLength();
                    int responseCode = con.getResponseCode();
                    // For example, 404 or 503 gives 1, and 200 with a body shorter than 32 bytes
                    // also gives 1. An unknown length (-1) falls in the same case. A 200 with 4096
                    // bytes gives 0, and any thrown exception, such as a timeout, leaves -1.
                    if(responseCode == 404 || responseCode>=500){
                        code = 1;
                    }else{
                        if(length<32){
                            code = 1;
                        }else{
                            code = 0;
                        }
                    }
                } catch (Exception e) {
                    if(LogSwitch.isLogOn){
                        e.printStackTrace();
                    }
                    code = -1;
                } finally {
                    if(con != null){
                        // The connection is closed in every path, including after an exception.
                        con.disconnect();
                    }
                }
                return code;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // A result of 1 means the server answered but the clip is not usable yet, shown as
                // the "uploading" tip. Anything else is reported as a network error.
                if(integer == 0){
                    onReachable(HellowVideoBase.this);
                }else if(1 == integer){
                    Toast.makeText(AppApplication.getInstance(),R.string.zhc_short_video_is_upping, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(AppApplication.getInstance(), R.string.cloud_net_error,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void show(PhotoViewAttacher.PhotoViewAttacherInterface photoViewAttacherInterface) {
        this.photoViewAttacherInterface = photoViewAttacherInterface;
        this.videoPlayView.setVisibility(View.VISIBLE);
        if(localPicBM==null) {
            if (TextUtils.isEmpty(getImagePath())) {
                getImageView().setImageResource(R.drawable.figure_big);
            } else {
                String imageReleaseKey = "";
                int ImageMethod = 0;
                try {
                    // A missing image encryption record makes these calls throw. The catch then
                    // leaves method 0 and an empty key, and the thumbnail is loaded as a plain
                    // image.
                    ImageMethod = phoneImageListData.getEmcImageEncrypt().getImage_encryptmethod();
                    imageReleaseKey = phoneImageListData.getEmcImageEncrypt().getImage_mediakey();
                } catch (Exception e) {
                    if(LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
                if (ImageMethod == 0) {
                    Glide
                            .with(context)
                            .load(getImagePath())
                            .asBitmap()
                            .into(picTarget);
                } else {
                    // Encrypted thumbnails go through the Picture model with the method and
                    // session key bytes, the same way CloudLocalVideoBase loads them.
                    byte[] imageEncryptKey = CameraUtils.getBytesSessionKey(phoneImageListData.getCamera(), imageReleaseKey);
                    Glide
                            .with(context)
                            .from(Picture.class)
                            .asBitmap()
                            .load(new Picture(getImagePath(), ImageMethod, imageEncryptKey))
                            .into(picTarget);
                }
            }
        }
        if(firstShow){
            // The 200 ms delay lets the view settle before the click starts playback. firstShow is
            // cleared right away, so later show() calls do not auto-play.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    videoPlayView.performClick();
                }
            },200);
            firstShow = false;
        }
    }

    /**
     * It is created as a field initializer, which runs right after the superclass constructor. Its
     * success callback caches the bitmap in localPicBM, so later show() calls skip the Glide load.
     */
    public BaseTarget<Bitmap> picTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            getImageView().setImageResource(R.drawable.figure_big);
        }
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
            localPicBM = resource;
            imageView.setImageBitmap(resource);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    };
}
